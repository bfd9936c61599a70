package ouyu.fuzhou.com.ouyu.activity;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.kymjs.kjframe.ui.BindView;

import ouyu.fuzhou.com.ouyu.R;

/**
 * Web page screen (news item, home buttons, about): shows the "title" extra and loads the "url"
 * extra.
 */
public class NewsInfoActivity extends OYBaseActivity {

    @BindView(id = R.id.btnBack, click = true)
    private View btnBack;
    @BindView(id = R.id.txtTitle)
    private TextView txtTitle;
    @BindView(id = R.id.webView)
    private WebView webView;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_news_info);
    }

    @Override
    public void initWidget() {
        // Called before the views are touched, so the base setup runs first.
        super.initWidget();
        txtTitle.setText(getIntent().getStringExtra("title"));
        // Links in the page open here rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        // Scripts are on so pages that build their content with JavaScript still render.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            // btnBack is bound with click = true, which routes its taps here.
            case R.id.btnBack:
                finish();
                break;
        }
    }
}
