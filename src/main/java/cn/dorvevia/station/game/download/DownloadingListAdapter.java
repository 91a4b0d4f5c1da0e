/*
 * Adapter for the in-progress download list, supplying DownloadBaseAdapter's newView and bindView
 * hooks with DownloadingItemView rows. On each bind it records the game id's current position in
 * itemIdPositionMaps. It also overlays any live DownloadStatus held in positionStatusMap for that
 * position on top of the stored values. The adapter itself is the click listener for each row's
 * state and delete buttons and passes the tagged position to the DownloadChange callback.
 */
package cn.dorvevia.station.game.download;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import cn.dorvevia.station.game.R;
import cn.dorvevia.station.game.utils.LOG;

import java.util.ArrayList;
import java.util.HashMap;

public class DownloadingListAdapter extends DownloadBaseAdapter<GameObject>
        implements View.OnClickListener {

    private Context mContext;
    private LayoutInflater mInflater;
    private static final String TAG = "DownloadingListAdapter";
    /**
     * Maps a game id to the position where it was last bound; entries are overwritten on rebinding
     * and never removed here.
     */
    public HashMap<Integer, Integer> itemIdPositionMaps;
    /** key: position, value: DownloadStatus */
    public HashMap<Integer, DownloadStatus> positionStatusMap;
    private static final boolean DBG = true;
    private DownloadChange mDownloadChange;

    public DownloadingListAdapter(Context context,
            ArrayList<GameObject> objectList,
            DownloadChange downloadChange) {
        super(context, objectList);
        this.mContext = context;
        itemIdPositionMaps = new HashMap<Integer, Integer>();
        positionStatusMap = new HashMap<Integer, DownloadStatus>();
        this.mDownloadChange = downloadChange;
    }

    @Override
    public void bindView(View view, Context context, int position,
            GameObject item, boolean newListFlag) {
        if (item != null) {
            DownloadingItemView itemView = (DownloadingItemView) view;
            // Without a callback, no click listener is set by this bind.
            if (this.mDownloadChange != null) {
                itemView.setStateOnclickListener(DownloadingListAdapter.this,
                        position);
            }
            LOG.d(DBG, TAG, "下载所用Adapter view: " + itemView.toString());
            itemIdPositionMaps.put(item.getId(), position);
            itemView.setData(item);
            // Runs after setData, so a stored live status replaces the progress and size taken
            // from the GameObject.
            if (positionStatusMap.get(position) != null) {
                itemView.updateStatus(positionStatusMap.get(position));
                LOG.d(DBG, TAG, "updateStatus");
            }
            LOG.d(DBG, TAG, "bindView");

        }
    }

    @Override
    public View newView(View view, GameObject object) {
        return new DownloadingItemView(mContext);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The tag is stored under the clicked view's own id by setStateOnclickListener, so the
        // same id selects both the tag and the action.
        int position = (Integer) v.getTag(id);
        switch (id) {
        case R.id.downloadState:
            mDownloadChange.changeState(position);
            break;
        case R.id.delete:
            mDownloadChange.deleteDownload(position);
            break;
        default:
            break;
        }
    }

    /**
     * Callback that receives row positions for the state button and the delete button.
     */
    public interface DownloadChange {
        public void changeState(int position);

        public void deleteDownload(int position);
    }
}
