/*
 * Lists the voice recordings held in the static VoiceUtil.listVoice, showing each one's name, size
 * and time text and marking the selected one with the pressed icon. The selection is stored on the
 * ModelVoice entries themselves, so it is shared with any other code reading that list. A tap on
 * the icon or the row view runs changeVoiceSelect, rebinds all rows and hands the recording's path
 * and name to the listener.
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
import fakecall.app.com.fakecall.model.ModelVoice;
import fakecall.app.com.fakecall.util.VoiceUtil;

public class VoiceCallAdapter extends RecyclerView.Adapter<VoiceCallAdapter.ViewHolder> {
    private Context mContext;
    private OnSelectVoiceListener onSelectVoiceListener = null;

    public class ViewHolder extends RecyclerView.ViewHolder {
        private MyTextView tvTime;
        private MyTextView tvName;
        private MyTextView tvSize;
        private AppCompatImageView ivSelectVoice;
        private View view;

        public ViewHolder(View itemView) {
            super(itemView);
            // The tap target for the row is the inner viewVoice view, not the whole item view.
            view = itemView.findViewById(R.id.viewVoice);
            ivSelectVoice = (AppCompatImageView) itemView.findViewById(R.id.ivSelectVoice);
            tvName = (MyTextView) itemView.findViewById(R.id.tvNameVoice);
            tvSize = (MyTextView) itemView.findViewById(R.id.tvSizeVoice);
            tvTime = (MyTextView) itemView.findViewById(R.id.tvTimeVoice);
        }
    }

    public VoiceCallAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_voice, null, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final ModelVoice model = VoiceUtil.listVoice.get(position);
        holder.tvName.setText(model.name);
        holder.tvSize.setText(model.size);
        holder.tvTime.setText(model.time);

        if (model.selected) {
            holder.ivSelectVoice.setImageResource(R.drawable.ic_select_voice_press);
        } else {
            holder.ivSelectVoice.setImageResource(R.drawable.ic_select_voice);
        }

        // The icon has its own listener because a clickable child takes the tap itself and would
        // not pass it on to the row view.
        holder.ivSelectVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeVoiceSelect(position);
                notifyDataSetChanged();
                if (onSelectVoiceListener != null) {
                    onSelectVoiceListener.onSelectVoiceListener(model.path, model.name);
                }
            }
        });

        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeVoiceSelect(position);
                notifyDataSetChanged();
                if (onSelectVoiceListener != null) {
                    onSelectVoiceListener.onSelectVoiceListener(model.path, model.name);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // There is no null check here, so listVoice must be set before the adapter is attached.
        return VoiceUtil.listVoice.size();
    }

    /**
     * Makes the entry at pos the only selected one by walking the whole list: with three entries
     * and pos 1, the flags become false, true, false, and a pos outside the list clears every
     * flag. It changes only the model, so callers must notify the adapter to redraw.
     */
    public void changeVoiceSelect(int pos) {
        int size = VoiceUtil.listVoice.size();
        for (int i = 0; i < size; i++) {
            if (pos == i) {
                VoiceUtil.listVoice.get(i).selected = true;
            } else {
                VoiceUtil.listVoice.get(i).selected = false;
            }
        }
    }

    public interface OnSelectVoiceListener {
        void onSelectVoiceListener(String path, String name);
    }

    public void setOnSelectVoiceListener(OnSelectVoiceListener onSelectVoiceListener) {
        this.onSelectVoiceListener = onSelectVoiceListener;
    }


}
