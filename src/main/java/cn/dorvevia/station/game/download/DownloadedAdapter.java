/*
 * Lists downloaded games as rows, each showing the game name with an install button and a delete
 * button. getView reuses recycled rows through a Holder stored as the view tag. On each bind it
 * attaches listeners that capture the row's GameObject and position. Install passes the stored
 * download path to FileManipulation.install. Delete opens a CustomDialog, and on confirmation
 * removeDownload removes the file, then the GameDB record, then the entry in the shared list
 * before refreshing the rows.
 */
package cn.dorvevia.station.game.download;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.dorvevia.station.game.R;
import cn.dorvevia.station.game.update.FileManipulation;
import cn.dorvevia.station.game.utils.CustomDialog;

import java.io.File;
import java.util.ArrayList;

public class DownloadedAdapter extends BaseAdapter {

	private ArrayList<GameObject> mList;
	private Context mContext;
	private LayoutInflater mInflater;
	private GameDB mGameDB;
	private Dialog dialog;

	public DownloadedAdapter(Context context, ArrayList<GameObject> list) {
		this.mContext = context;
		this.mList = list;
		mInflater = LayoutInflater.from(mContext);
		mGameDB = new GameDB(mContext);
	}

	public int getCount() {

		// A null or empty list reports zero rows, so the ListView draws nothing.
		if (mList != null && mList.size() >= 1) {
			return mList.size();
		}
		return 0;
	}

	/**
	 * Returns the position itself boxed as an Integer, not the GameObject at that position.
	 */
	public Object getItem(int i) {
		return i;
	}

	public long getItemId(int i) {
		return i;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// An empty list yields no view at all; with getCount at zero this path is not normally
		// reached.
		if (mList == null || mList.size() < 1) {
			return null;
		}
		// The first use of a row view inflates it and caches its three widgets in a Holder set as
		// the tag, so a recycled view skips the findViewById lookups.
		if (convertView == null) {
			holder = new Holder();
			convertView = mInflater.inflate(R.layout.downloaded_item_view, null);
			holder.textView = (TextView) convertView.findViewById(R.id.title);
			holder.install = (Button) convertView
					.findViewById(R.id.install_btn);
			holder.remove = (Button) convertView.findViewById(R.id.delete_btn);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// A position outside the list returns the recycled view unchanged, still showing whatever
		// it last displayed.
		if (position >= mList.size() || position < 0) {
			return convertView;
		}
		final GameObject obj = mList.get(position);
		if (obj == null) {
			return convertView;
		}
		holder.textView.setText(obj.getName());
		// Listeners are replaced on every bind so that a recycled row acts on the item it now
		// shows, not the one it showed before.
		holder.install.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				String path = obj.getDownloadpath();
				try {
					// Install failures are only printed; the user gets no message.
					FileManipulation.install(path, mContext, 0.0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		holder.remove.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Resources res = mContext.getResources();
				CustomDialog.Builder customBuilder = new CustomDialog.Builder(
						mContext);
				customBuilder
						.setMessage(
								String.format(
										res.getString(R.string.dialog_deleteDownloaded),
										obj.getName()))
						.setPositiveButton(R.string.Ensure,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										// 删除已下载内容

										removeDownload(obj, position);
										if (dialog != null) {
											dialog.dismiss();
										}
									}
								})
						.setNegativeButton(R.string.Cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										if (dialog != null) {
											dialog.dismiss();
										}
									}
								});

				customBuilder.show(0);
			}
		});
		return convertView;
	}

	/**
	 * A file that exists but fails to delete shows an error toast and returns, leaving the record
	 * and the list untouched. A missing file only warns, and the record is still removed. The
	 * success toast needs both a real file deletion and a removed record.
	 */
	private void removeDownload(GameObject obj, int position) {
		try {
			String path = obj.getDownloadpath();
			File file = new File(path);
			boolean isFileDeleted = false;
			if (file.exists()) {
				isFileDeleted = file.delete();
				if (!isFileDeleted) {
					Toast.makeText(mContext, "删除 “" + obj.getName() + "” 出错",
							Toast.LENGTH_LONG).show();
					return;
				}
			}
			// This is false only when the file was absent.
			if (!isFileDeleted) {
				Toast.makeText(mContext,
						"删除 “" + obj.getName() + "” 时文件已经不存在",
						Toast.LENGTH_LONG).show();
			}
			// The entry leaves mList and the rows refresh only when at least one database row was
			// removed; a result of zero shows the error toast and keeps the row.
			int result = mGameDB.deleteById(obj.getId());
			if (result > 0) {
				// list adapter 更新
				mList.remove(position);
				DownloadedAdapter.this.notifyDataSetChanged();
				if (isFileDeleted) {
					Toast.makeText(mContext, "已删除 “" + obj.getName() + "” ",
							Toast.LENGTH_LONG).show();
				}

			} else {
				Toast.makeText(mContext, "删除 “" + obj.getName() + "” 出错",
						Toast.LENGTH_LONG).show();
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Per-row cache of the widgets looked up once at inflation.
	 */
	private class Holder {
		TextView textView;
		Button install;
		Button remove;
	}

}
