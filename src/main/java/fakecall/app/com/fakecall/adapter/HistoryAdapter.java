/*
 * Lists the saved history held in the static FileUtil.listHistory, one row per entry, decoding
 * each entry's JSON for its time, type and name. Each row has a delete checkbox whose state is
 * stored back on the ModelHistory entry, so the selection lives in the shared list rather than in
 * the views and can be read by any code holding that list. A tap elsewhere on the row passes the
 * entry's type string and position to the listener set through setOnItemClickHistoryListener.
 */
package fakecall.app.com.fakecall.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fakecall.app.com.fakecall.R;
import fakecall.app.com.fakecall.customview.MyTextView;
import fakecall.app.com.fakecall.model.ModelFake;
import fakecall.app.com.fakecall.model.ModelHistory;
import fakecall.app.com.fakecall.util.DateUtil;
import fakecall.app.com.fakecall.util.FileUtil;
import fakecall.app.com.fakecall.util.Flog;

import org.json.JSONObject;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.MyViewHolder> {

    private final Context mContext;
    public static final String KEY_POS_ITEM_HISTORY = "key_pos_item_history";
    private OnItemClickHistoryAdapterListener onItemClickHistoryListener;

    public HistoryAdapter(Context context) {
        mContext = context;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private AppCompatImageView ivTypeFake;
        private MyTextView tvTimeHistory;
        private MyTextView tvDateHistory;
        private MyTextView tvName;
        private AppCompatCheckBox cbDelete;
        private View view;

        public MyViewHolder(View itemView) {
            super(itemView);
            ivTypeFake = (AppCompatImageView) itemView.findViewById(R.id.ivTypeFake);
            cbDelete = (AppCompatCheckBox) itemView.findViewById(R.id.cbDelete);
            tvTimeHistory = (MyTextView) itemView.findViewById(R.id.ivTimeHistory);
            tvDateHistory = (MyTextView) itemView.findViewById(R.id.ivDateHistory);
            tvName = (MyTextView) itemView.findViewById(R.id.tvName);
            view = itemView;
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_history, null, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final ModelHistory modelHistory = FileUtil.listHistory.get(position);

        final JSONObject jsonObject = modelHistory.jsonObject;
        // optLong yields 0 and optString an empty string when a key is absent, so a record with
        // missing keys shows time 0 and the call icon instead of throwing.
        long timeMilisHistory = jsonObject.optLong(ModelFake.KEY_TIME_HISTORY);
        final String typeFake = jsonObject.optString(ModelFake.KEY_TYPE_FAKE);

        // The formatted string is split on spaces: the first token goes to tvTimeHistory and the
        // second to tvDateHistory, so the format must contain a space or reading str[1] throws
        // ArrayIndexOutOfBoundsException.
        String[] str = DateUtil.convertLongToDate(timeMilisHistory).split(" ");

        holder.tvTimeHistory.setText(str[0]);
        holder.tvDateHistory.setText(str[1]);

        if (typeFake.equals("type_alarm_message")) {
            holder.ivTypeFake.setImageResource(R.drawable.ic_sms_press);
        } else {
            holder.ivTypeFake.setImageResource(R.drawable.ic_call_press);
        }

        String name = jsonObject.optString(ModelFake.KEY_NAME);
        holder.tvName.setText(name);

        // Restoring the stored flag on every bind keeps a recycled row from showing another
        // entry's tick. A click listener is used rather than a checked-change listener, so this
        // programmatic setChecked does not write back into the model.
        holder.cbDelete.setChecked(modelHistory.selected);

        Flog.d("HISTORYADAPTER " + modelHistory.selected);

        holder.cbDelete.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                modelHistory.selected = holder.cbDelete.isChecked();
            }
        });

        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickHistoryListener != null) {
                    onItemClickHistoryListener.onItemClickHistoryListener(typeFake, position);
                }
            }
        });
    }


    public interface OnItemClickHistoryAdapterListener {
        void onItemClickHistoryListener(String typeFake, int position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are bound until FileUtil fills it.
        return FileUtil.listHistory != null ? FileUtil.listHistory.size() : 0;
    }

    public void setOnItemClickHistoryListener(OnItemClickHistoryAdapterListener onItemClickHistoryListener) {
        this.onItemClickHistoryListener = onItemClickHistoryListener;
    }
}
