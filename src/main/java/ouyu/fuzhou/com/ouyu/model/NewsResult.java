package ouyu.fuzhou.com.ouyu.model;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of index.php?request=news: one page of news.
 */
public class NewsResult implements Serializable {
    /**
     * One page only. Later pages come from further requests.
     */
    private List<News> news;

    public List<News> getNews() {
        return news;
    }

    public void setNews(List<News> news) {
        this.news = news;
    }
}
