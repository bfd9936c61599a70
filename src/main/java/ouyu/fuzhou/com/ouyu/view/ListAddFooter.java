package ouyu.fuzhou.com.ouyu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Root view of layout list_add_footer: the "add" row at the bottom of the trip list.
 */
public class ListAddFooter extends LinearLayout {

    /**
     * Layout inflation calls this two-argument constructor.
     */
    public ListAddFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
