/*
 * Binds a list of MessageBean reports to a RecyclerView, using layout resource ids themselves as
 * view types and adding one footer row at the end while showMoreView is true. Each report row
 * shows the title, a thumbnail whose URL is built from the "url" field of the resource JSON plus
 * the image view's current width, and a time label that is hidden when the item falls on the same
 * date as the one before it. Clicks on a row or on its detail button go from the holder to the
 * shared inner listener, which looks up the bean and forwards it to the listener given through
 * setListener. The adapter keeps the list it was given rather than a copy, so the owner changes
 * that list and then calls notifyDataSetChanged.
 */
package cn.dorvemex.android.babyplan.ui.report;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dorvemex.android.babyplan.MyApplication;
import cn.dorvemex.android.babyplan.R;
import cn.dorvemex.android.babyplan.Util.StringUtils;
import cn.dorvemex.android.babyplan.ui.dear.MessageBean;
import cn.dorvemex.timchat.utils.TimeUtil;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class ReportListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private final String TAG = getClass().getSimpleName();
    private Context context;
    private ReportListViewHolderListenerImpl listenerImpl;
    private List<MessageBean> reportMessages;
    private boolean showMoreView;
    private ReportLIstAdapterListener mListener;

    public ReportListAdapter(Context context, List<MessageBean> messages) {
        this.context = context;
        // A single instance serves every holder; it reads reportMessages and mListener at click
        // time, so a listener set after binding is still reached.
        listenerImpl = new ReportListViewHolderListenerImpl();
        this.reportMessages = messages;
        showMoreView = false;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Because getItemViewType returns a layout id, viewType can be inflated directly; the two
        // ids it returns map to the two holder kinds below.
        View view = LayoutInflater.from(context).inflate(viewType, parent, false);
        return viewType == R.layout.item_report ? new ReportListViewHolder(view) :
                viewType == R.layout.item_report_footer ? new ReportListFooterViewHolder(view) : null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == R.layout.item_report) {
            // Only report rows are bound, and this check keeps get(position) within the list.
            if (position < reportMessages.size()) {
                ReportListViewHolder reportHolder = (ReportListViewHolder) holder;
                // Holders are recycled, so the listener is set again on every bind.
                reportHolder.setListener(listenerImpl);
                MessageBean reportDetail = reportMessages.get(position);
                reportHolder.contentTextView.setText(reportDetail.getTitle());
                try {
                    JSONObject resource =new JSONObject(reportDetail.getResource());
                    // The file name is the part after the last slash; for "h/img/a.jpg" and a
                    // 300-pixel-wide view the thumbnail URL becomes
                    // "h/img/a.jpg?imageView2/2/w/300/a.jpg".
                    int index = resource.optString("url").lastIndexOf("/");
                    // getWidth is the laid-out width in pixels, and 0 before the view has been
                    // measured.
                    int imageWidth = reportHolder.contentImageView.getWidth();
                    // Thumbnail scaled to the image view's width
                    String thumbUrl = resource.optString("url") + "?imageView2/2/w/" + imageWidth + "/" + resource.optString("url").substring(index + 1);
                    ImageLoader.getInstance().displayImage(thumbUrl, reportHolder.contentImageView,
                            MyApplication.getInstance().normalImageOptions);
                } catch (JSONException e) {
                    // A resource that is not valid JSON skips only the image; the title and time
                    // are still set.
                    e.printStackTrace();
                }
                // Only show the time when the date differs from the previous item
                if (position != 0) {
                    // The first row always shows its time in the else branch; later rows show it
                    // only when their date differs from the previous row's, so each date group
                    // gets one label.
                    MessageBean preDetail = reportMessages.get(position - 1);
                    if (StringUtils.isSameDate(preDetail.getCreated(), reportDetail.getCreated())) {
                        reportHolder.timeTextView.setVisibility(View.GONE);
                    } else {
                        reportHolder.timeTextView.setVisibility(View.VISIBLE);
                        reportHolder.timeTextView.setText(TimeUtil.getChatTimeStr(reportDetail.getCreated()));
                    }
                } else {
                    reportHolder.timeTextView.setVisibility(View.VISIBLE);
                    reportHolder.timeTextView.setText(TimeUtil.getChatTimeStr(reportDetail.getCreated()));
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // The footer adds one item: 10 messages with showMoreView true give 11 items, with the
        // footer at position 10.
        return showMoreView ? reportMessages.size() + 1 : reportMessages.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (showMoreView && position == reportMessages.size()) {
            return R.layout.item_report_footer;
        }
        return R.layout.item_report;
    }

    /**
     * This only sets the flag; the caller must notify the adapter for the footer to appear or
     * vanish.
     */
    public void setShowMoreView(boolean showMoreView) {
        this.showMoreView = showMoreView;
    }

    public void setListener(ReportLIstAdapterListener mListener) {
        this.mListener = mListener;
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
        }
    }

    /**
     * Implemented by the list's owner to open a report's detail, given its bean and list position.
     */
    interface ReportLIstAdapterListener {
        void onNavToDetail(MessageBean bean, int position);
    }

    private class ReportListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView timeTextView;
        ImageView contentImageView;
        TextView contentTextView;
        private ReportListViewHolderListener mListener;

        ReportListViewHolder(View itemView) {
            super(itemView);
            timeTextView = (TextView) itemView.findViewById(R.id.report_time);
            contentImageView = (ImageView) itemView.findViewById(R.id.report_image);
            contentTextView = (TextView) itemView.findViewById(R.id.report_title_text);
            // Both the detail button and the whole row use this holder's onClick, so either one
            // opens the detail.
            itemView.findViewById(R.id.report_detail_btn).setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                // getLayoutPosition gives the row's index in the current layout, which the shared
                // listener uses to index reportMessages.
                this.mListener.onClickDetailBtn(this, getLayoutPosition());
            }
        }

        public void setListener(ReportListViewHolderListener mListener) {
            this.mListener = mListener;
        }
    }

    /**
     * Holds the footer row, which onBindViewHolder leaves unbound.
     */
    private class ReportListFooterViewHolder extends RecyclerView.ViewHolder {

        public ReportListFooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    private class ReportListViewHolderListenerImpl implements ReportListViewHolderListener {

        @Override
        public void onClickDetailBtn(ReportListViewHolder viewHolder, int position) {
            if (mListener != null) {
                // A position at or past the list's end, such as the footer's, is ignored.
                if (position < reportMessages.size()) {
                    mListener.onNavToDetail(reportMessages.get(position), position);
                }
            }
        }
    }

    interface ReportListViewHolderListener {
        void onClickDetailBtn(ReportListViewHolder viewHolder, int position);
    }
}
