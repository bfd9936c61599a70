/*
 * Draws saved address rows whose layout depends on the address type. Home and company rows show a
 * fixed label, the description and an edit icon. Type 0 rows show only the description as the
 * name, with a delete icon in edit mode. Any other type is drawn as the add-address row. Edit mode
 * is one flag shared by all rows; setShowDelete changes it and redraws the list.
 */
package ouyu.fuzhou.com.ouyu.adapter;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

import ouyu.fuzhou.com.ouyu.R;
import ouyu.fuzhou.com.ouyu.model.Address;

public class AddressAdapter extends KJAdapter<Address> {

    private final String TAG = AddressAdapter.class.getName();

    private Context mContext;
    private List<Address> mAddressList;
    private ListView mView;

    private boolean isShowDelete = false; //编辑状态

    public AddressAdapter(AbsListView view, List<Address> data, Context context) {
        super(view, data, R.layout.common_address_item_layout);

        mContext = context;
        mAddressList = data;
        mView = (ListView) view;
    }

    @Override
    public void convert(AdapterHolder adapterHolder, Address address, boolean isScrolling) {
        TextView descTxt = adapterHolder.getView(R.id.txtDesc);
        ImageView imgDelete = adapterHolder.getView(R.id.imgDelete);
        ImageView imgEditor = adapterHolder.getView(R.id.imgEditor);

        // Rows are recycled, so each branch sets the visibility of the views it touches instead of
        // relying on the layout's defaults.
        switch (address.getType()) {
            case 1://Home
                adapterHolder.setText(R.id.txtName, "家");
                adapterHolder.setText(R.id.txtDesc, address.getDescription());
                descTxt.setVisibility(View.VISIBLE);
                imgEditor.setVisibility(View.VISIBLE);
                imgDelete.setVisibility(View.GONE);

                break;
            case 2://Company
                adapterHolder.setText(R.id.txtName, "公司");
                adapterHolder.setText(R.id.txtDesc, address.getDescription());
                imgEditor.setVisibility(View.VISIBLE);
                imgDelete.setVisibility(View.GONE);
                descTxt.setVisibility(View.VISIBLE);
                break;
            // A type 0 row uses its description as the title and hides the separate description
            // line.
            case 0:
                descTxt.setVisibility(View.GONE);
                adapterHolder.setText(R.id.txtName, address.getDescription());
                if (isShowDelete) {
                    imgDelete.setVisibility(View.VISIBLE);
                    imgDelete.setImageResource(R.mipmap.btn_deleted);
                } else {
                    imgDelete.setVisibility(View.GONE);
                }
                break;
            // Any other type, e.g. 3 or -1, becomes the add row; the delete image view is reused
            // to show the add icon.
            default: //添加
                imgDelete.setVisibility(View.VISIBLE);
                imgDelete.setImageResource(android.R.drawable.ic_input_add);
                adapterHolder.setText(R.id.txtName, "添加地址");
                descTxt.setVisibility(View.GONE);
                imgEditor.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Changes the mode for every row and calls notifyDataSetChanged, so convert runs again with
     * the new flag.
     */
    public void setShowDelete(boolean showDelete) {
        this.isShowDelete = showDelete;
        this.notifyDataSetChanged();
    }

}
