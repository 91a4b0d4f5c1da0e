/*
 * Adapter for the downloaded games list, supplying the newView and bindView hooks of
 * DownloadBaseAdapter. newView creates a DownloadedItemView, and bindView fills it and attaches
 * fresh install and delete listeners that capture that position and game. Install passes the
 * download path to FileManipulation.install. Delete refuses with a toast when the save location is
 * the SD card and no card is available. Otherwise it asks for confirmation and then deletes the
 * file, removes the GameDB record, shows a toast and drops the entry with deleteSourceByIndex.
 */
package cn.dorvevia.station.game.download;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.dorvevia.station.game.R;
import cn.dorvevia.station.game.update.FileManipulation;
import cn.dorvevia.station.game.utils.SystemSettingHelper;

import java.io.File;
import java.util.List;

public class DownloadedListAdapter extends DownloadBaseAdapter<GameObject> {

    public static final String TAG = DownloadedListAdapter.class
            .getSimpleName();

    private Context mContext;
    private LayoutInflater mInflater;
    private GameDB mGameDB;

    public DownloadedListAdapter(Context context, List<GameObject> objectList) {
        super(context, objectList);
        this.mContext = context;
        mGameDB = new GameDB(mContext);
    }

    @Override
    public void bindView(View view, Context context, final int position,
            final GameObject game, boolean newListFlag) {
        // The cast holds because newView only produces DownloadedItemView instances.
        DownloadedItemView itemView = (DownloadedItemView)view;
        itemView.setData(game);
        itemView.setBtnDeleteListener(getBtnDeleteListener(position, game));
        itemView.setBtnInstallListener(getBtnInstallListener(position, game));
    }

    @Override
    public View newView(View view, GameObject object) {
        // Ignores the view and object it is given and builds a new row on every call.
        return new DownloadedItemView(mContext);
    }

    public View.OnClickListener getBtnInstallListener(final int position,
            final GameObject game) {
        return new View.OnClickListener() {

            public void onClick(View v) {
                // With a null game the click does nothing.
                if (game != null) {
                    String path = game.getDownloadpath();
                    try {
                        FileManipulation.install(path, mContext, 0.0);
                    } catch (Exception e) {
                        // Failures are logged and printed but not shown to the user.
                        Log.d(TAG, "install "+game.getName() + "wrongs");
                        e.printStackTrace();
                    }
                }
            }

        };
    }

    public View.OnClickListener getBtnDeleteListener(final int position,
            final GameObject game) {
        return new View.OnClickListener() {

            public void onClick(View v) {
                if (game != null) {

                    // save path 0 means the SD card
                    if (SystemSettingHelper.getSavePath(mContext) == 0
                            && !Utils.checkSdcardAvailable()) {
                        // Deletion is blocked only when both conditions hold: the save path is the
                        // SD card and the card is not available.
                        Toast.makeText(
                                mContext,
                                "" + mContext.getResources().getString(
                                        R.string.sdcard_disabled_install),
                                Toast.LENGTH_LONG).show();

                    } else {
                        // The confirmation text is built in a plain TextView with white 16-size
                        // text and set as the dialog's custom view.
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                                mContext);
                        TextView txtTips = new TextView(mContext);
                        txtTips.setText("\t您确定要删除“"
                                + " " + game.getName()
                                + " ”吗 ?");
                        txtTips.setTextSize(16);
                        txtTips.setTextColor(Color.WHITE);

                        alertDialog.setTitle("提示");
                        alertDialog.setView(txtTips);
                        alertDialog.setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                        // The toast and the row removal below run whatever the
                                        // file delete and deleteById return.
                                        String path = game.getDownloadpath();
                                        File file = new File(path);
                                        if (file.exists()) {
                                            file.delete();
                                        }
                                        mGameDB.deleteById(game.getId());
                                        Toast.makeText(
                                                mContext,
                                                "已删除 “" + game.getName()
                                                        + "” ", Toast.LENGTH_LONG)
                                                .show();
                                        // Removes the entry at the position captured when this row
                                        // was bound.
                                        deleteSourceByIndex(position);
                                    }
                                });
                        // A null listener still closes the dialog, because AlertDialog buttons
                        // dismiss it by default.
                        alertDialog.setNegativeButton("取消", null);
                        alertDialog.show();

                    }

                }
            }
        };
    }

}
