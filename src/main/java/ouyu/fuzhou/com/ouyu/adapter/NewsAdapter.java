/*
 * Draws news rows with a title, media name and image. While the list scrolls, only a cached image
 * or the default is shown, and once scrolling stops the image is loaded. addList appends to the
 * same collection the adapter draws.
 */
package ouyu.fuzhou.com.ouyu.adapter;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.ImageView;

import java.util.Collection;

import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

import ouyu.fuzhou.com.ouyu.R;
import ouyu.fuzhou.com.ouyu.model.News;

/**
 * 资讯页面ListView适配器
 */
public class NewsAdapter extends KJAdapter<News> {

    private Context mContext;
    private Collection<News> newsData;
    private final KJBitmap kjb = new KJBitmap();

    public NewsAdapter(AbsListView mListView, Collection<News> mDatas, Context context) {
        super(mListView, mDatas, R.layout.item_list_new);
        mContext = context;
        newsData = mDatas;
    }

    @Override
    public void convert(AdapterHolder helper, News item, boolean isScrolling) {
        helper.setText(R.id.txt_title, item.getTitle());
        helper.setText(R.id.txt_mediaName, item.getMediaName());
        ImageView imgNews = helper.getView(R.id.img_news);
        String imgUrl = item.getImgurl();

        // Loads are skipped while scrolling so that rows flicked past do not each start a fetch;
        // the full load is requested at 480 by 420 with the same default image.
        if (isScrolling) {
            kjb.displayCacheOrDefult(imgNews, imgUrl, R.mipmap.icon_news_default);
        } else {
            kjb.display(imgNews, imgUrl, 480, 420, R.mipmap.icon_news_default);
        }
    }

    public void addList(Collection<News> newses) {
        // This does not call notifyDataSetChanged, so the list is not redrawn here.
        newsData.addAll(newses);
    }
}
