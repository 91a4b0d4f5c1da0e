/*
 * A list row for a game that is still downloading: a title, size and status texts, a state button,
 * a delete button and a progress bar that runs from 0 to 100. setData fills the row from a
 * GameObject, while updateStatus and updateDownloadProgressAndStatus refresh it from live values.
 * All three clamp negative progress to zero. Status and size text go into the bar itself when it
 * is a TextProgressBar, and into the separate text views otherwise. setStateOnclickListener tags
 * both buttons with the row position so that one shared listener can serve them.
 */
package cn.dorvevia.station.game.download;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.dorvevia.station.game.R;
import cn.dorvevia.station.game.utils.LOG;
import cn.dorvevia.station.game.view.SimpleTextView;
import cn.dorvevia.station.game.view.TextProgressBar;

public class DownloadingItemView extends LinearLayout {

    private static final String TAG = "DownloadingItemView";

    private Context mContext;

    private TextView txtTitle;

    private SimpleTextView txtSize;

    private SimpleTextView txtSay;

    private Button downloadState;

    private Button delete;

    private ProgressBar mProgressBar;

    private static final boolean DBG = true;

    public DownloadingItemView(Context context) {
        super(context);
        this.mContext = context;
        inflateLayout();
    }

    private void inflateLayout() {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Passing this as the root attaches the layout's children directly to this LinearLayout,
        // with no extra wrapper view.
        inflater.inflate(R.layout.downloading_item_view, this);
        initializeWidget();

        setFocusable(false);
        setFocusableInTouchMode(false);
    }

    private void initializeWidget() {
        txtTitle = (TextView) findViewById(R.id.title);
        txtSize = (SimpleTextView) findViewById(R.id.size);
        txtSay = (SimpleTextView) findViewById(R.id.say);
        downloadState = (Button) findViewById(R.id.downloadState);
        delete = (Button) findViewById(R.id.delete);
        mProgressBar = (ProgressBar) findViewById(R.id.download_progressbar);
        // A maximum of 100 makes every progress value a percentage.
        mProgressBar.setMax(100);
    }

    public void updateDownloadProgressAndStatus(int progress, int status,
            long fileSize) {
        if (progress < 0)
            progress = 0;
        mProgressBar.setProgress(progress);
        setProgress(progress, status);
        setFileSize(fileSize);
    }

    private void setProgress(int progress, int status) {
        // Whether the text goes into the bar or into txtSay depends only on the bar's runtime
        // class.
        if (mProgressBar instanceof TextProgressBar) {
            TextProgressBar pb = (TextProgressBar) mProgressBar;
            pb.setProText(getDownloadStatusString(status, progress));
        } else {
            txtSay.setText(getDownloadStatusString(status, progress));
        }
    }
    
    private void setFileSize(long fileSize){
        if (mProgressBar instanceof TextProgressBar) {
            TextProgressBar pb = (TextProgressBar) mProgressBar;
            pb.setFileSize(getFileStr(fileSize));
        } else {
            txtSize.setText(getFileStr(fileSize));
        }
    }

    /**
     * Progress above 100 is shown as 99, so 130 reads "99%". STATUS_DONE shows fixed text and
     * leaves the button background alone. Each of the other listed statuses shows the percentage
     * and sets the button background. Any other status yields empty text.
     */
    private CharSequence getDownloadStatusString(int status, int progress) {
        String strStatus = "";
        getResources();
        if (progress > 100) {
            progress = 99;
        }
        switch (status) {

            case DownloadService.STATUS_DONE:
                strStatus = "已下载";
                break;
            case DownloadService.STATUS_DOWNLOADING:
                strStatus = String.format("%1$s", progress) + "%";
                downloadState.setBackgroundResource(R.drawable.download_start_xml);
                break;
            // Status value 4 is treated exactly like STATUS_PAUSE.
            case 4:
                strStatus = String.format("%1$s", progress) + "%";
                downloadState.setBackgroundResource(R.drawable.download_pause_xml);
                break;
            case DownloadService.STATUS_PAUSE:
                strStatus = String.format("%1$s", progress) + "%";
                downloadState.setBackgroundResource(R.drawable.download_pause_xml);
                break;
            case DownloadService.STATUS_PENDING:
                strStatus = String.format("%1$s", progress) + "%";
                downloadState.setBackgroundResource(R.drawable.download_wait);
                break;
            default:
                strStatus = "";
                break;
        }
        return strStatus;
    }

    /**
     * Uses the largest unit the size strictly exceeds, with two decimals. 1536 gives 1536/1024 =
     * "1.50KB". 1048576 is not above 1024*1024, so it gives "1024.00KB". 500 gives "500.00B". A
     * zero or negative size is replaced by the unknown-size string.
     */
    public String getFileStr(long fileSize) {
        LOG.d(DBG, TAG, "getFileStr");
        String fileSizeStr = "";
        long byteSize = fileSize;
        if (byteSize > 1024 * 1024) {
            fileSizeStr = String.format("%.2f", (double) byteSize / (1024 * 1024))
                    + "M";

        } else if (byteSize > 1024) {
            fileSizeStr = String.format("%.2f", (double) byteSize / 1024) + "KB";
        } else {
            fileSizeStr = String.format("%.2f", (double) byteSize) + "B";
        }
        if (fileSize <= 0) {
            fileSizeStr = mContext.getString(R.string.unKnow_gameSize);
        }
        return fileSizeStr;
    }

    public void setData(GameObject game) {
        txtTitle.setText(game.getName());
        setFileSize(game.getSize());
        // Multiplying by 100.0 makes the arithmetic floating point, so 512 of 2048 bytes gives 25
        // instead of truncating the ratio to zero first.
        int progress = (int) (game.getDownloadedsize() * 100.0 / game.getSize());
        if (progress < 0) {
            progress = 0;
        }
        mProgressBar.setProgress(progress);
        setProgress(progress, game.getDownloadstatus());
    }

    /**
     * Live download values; the progress is already a percentage here, unlike setData, which
     * derives it from byte counts.
     */
    public void updateStatus(DownloadStatus status) {
        int progress = status.progress;
        LOG.d(DBG, TAG, "downloading updatestatus");
        if (progress < 0) {
            progress = 0;
        }
        mProgressBar.setProgress(progress);
        setProgress(progress, status.status);
        LOG.d(DBG, TAG, "status.fileSize: " + status.fileSize);
        setFileSize(status.fileSize);
    }

    /**
     * Each button stores the position under its own view id as the tag key, so the listener can
     * read the tag back using the id of the view that was clicked.
     */
    public void setStateOnclickListener(OnClickListener l, int position) {
        delete.setOnClickListener(l);
        delete.setTag(R.id.delete, position);
        downloadState.setOnClickListener(l);
        downloadState.setTag(R.id.downloadState, position);
    }

}
