/*
 * A list row for a downloaded game, with a title and install and delete buttons taken from
 * downloaded_item_view. When built in code, the one-argument constructor inflates the layout and
 * adds it as a child. When built from XML, the widget lookup waits for onFinishInflate. setData
 * fills only the title, and the two setters route button clicks to the caller.
 */
package cn.dorvevia.station.game.download;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dorvevia.station.game.R;

public class DownloadedItemView extends RelativeLayout {
    private static final String TAG = "DownloadItemView";

    private Context mContext;
    private TextView txtTitle;
    private Button btnDelete;
    private Button btnInstall;
    private LayoutInflater mInflater;

    public DownloadedItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    public DownloadedItemView(Context context) {
        super(context);
        this.mContext = context;
        inflateLayout();
    }

    private void inflateLayout() {
        mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null parent and then calling addView places the whole layout as one
        // child of this RelativeLayout.
        View rootView = mInflater.inflate(R.layout.downloaded_item_view, null);
        addView(rootView);
        initializeWidget();
        
    }

    /**
     * Under XML inflation the children exist only at this point, so the two-argument constructor
     * leaves the widget lookup to here.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initializeWidget();
    }

    private void initializeWidget() {
        txtTitle = (TextView)findViewById(R.id.title);
        btnInstall = (Button)findViewById(R.id.install_btn);
        btnDelete = (Button)findViewById(R.id.delete_btn);
    }

    public void setData(GameObject game){
        // A null game leaves the previous title in place.
        if (game != null){
            txtTitle.setText(game.getName());
        }
    }
    
    public void setBtnDeleteListener(OnClickListener l){
        btnDelete.setOnClickListener(l);
    }

    public void setBtnInstallListener(OnClickListener l){
        btnInstall.setOnClickListener(l);
    }
}
