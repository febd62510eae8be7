/*
 * Shows a single-choice list of call types, one row per CALL_TYPE entry, with the chosen row drawn
 * with the pressed icon. The selected field holds the highlighted position and starts from the
 * constructor argument. A tap on a row or its icon stores the new position, reports it to the
 * listener and then rebinds every row, which clears the old highlight.
 */
package fakecall.app.com.fakecall.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fakecall.app.com.fakecall.R;
import fakecall.app.com.fakecall.customview.MyTextView;
import fakecall.app.com.fakecall.util.CallUtil;

public class CallTypeAdapter extends RecyclerView.Adapter<CallTypeAdapter.MyViewHolder> {
    /**
     * Only the length of this array is read here, so it fixes the row count at three.
     */
    public static int[] CALL_TYPE = new int[]{1, 2, 3};
    private Context mContext;
    private OnSelectCallTypeListener mListenerSelectCallType;
    private int selected;

    public CallTypeAdapter(Context context, int pos){
        this.mContext = context;
        this.selected = pos;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_call_type, null, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        if (position == selected) {
            holder.ivCallType.setImageResource(R.drawable.ic_select_voice_press);
        } else {
            holder.ivCallType.setImageResource(R.drawable.ic_select_voice);
        }

        // Rows are zero-based but the name lookup takes the type number, so position 0 shows type
        // 1 and position 2 shows type 3; the listener still receives the zero-based position.
        holder.tvCallType.setText(CallUtil.getNameCallType(mContext, position + 1));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selected = position;
                if (mListenerSelectCallType != null) {
                    mListenerSelectCallType.onSelectCallTypeListener(position);
                }
                notifyDataSetChanged();
            }
        });

        // The icon gets its own listener because a view with a click listener takes the tap
        // itself, so a tap on the icon would not reach the row listener.
        holder.ivCallType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selected = position;
                if (mListenerSelectCallType != null) {
                    mListenerSelectCallType.onSelectCallTypeListener(position);
                }
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return CALL_TYPE.length;
    }

    public interface OnSelectCallTypeListener {
        void onSelectCallTypeListener(int position);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{
        private AppCompatImageView ivCallType;
        private MyTextView tvCallType;
        public MyViewHolder(View itemView) {
            super(itemView);
            ivCallType = (AppCompatImageView) itemView.findViewById(R.id.ivCallType);
            tvCallType = (MyTextView) itemView.findViewById(R.id.tvCallType);
        }
    }

    public void setListenerSelectCallType(OnSelectCallTypeListener mListenerSelectCallType) {
        this.mListenerSelectCallType = mListenerSelectCallType;
    }
}
