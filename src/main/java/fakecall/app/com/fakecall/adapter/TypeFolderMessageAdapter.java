/*
 * Shows a single-choice list of message folder types and highlights the row at posFolder with the
 * pressed icon. A tap on a row or its icon stores that position, rebinds every row to move the
 * highlight and then reports the new position to the listener. The row count comes from
 * MessageUtil.TYPE_FOLDER, shortened when the hide flag is set, and each row's folder name is
 * looked up by its position.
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
import fakecall.app.com.fakecall.util.MessageUtil;

public class TypeFolderMessageAdapter extends RecyclerView.Adapter<TypeFolderMessageAdapter.MyViewHolder> {
    private Context mContext;
    private int posFolder;
    private OnSelectTypeFolderMessage onSelectTypeFolderMessage = null;
    /**
     * When true, the last two folder types are left out of the list. The setter does not refresh
     * the rows, so set it before the adapter is attached or call notifyDataSetChanged afterwards.
     */
    private boolean checkHideFolderWhenAttachFile;

    public void setCheckHideFolderWhenAttachFile(boolean checkHideFolderWhenAttachFile) {
        this.checkHideFolderWhenAttachFile = checkHideFolderWhenAttachFile;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private AppCompatImageView ivFolderMessage;
        private MyTextView tvNameFolder;

        public MyViewHolder(View itemView) {
            super(itemView);
            ivFolderMessage = (AppCompatImageView) itemView.findViewById(R.id.ivFolder);
            tvNameFolder = (MyTextView) itemView.findViewById(R.id.tvNameFolder);
        }
    }

    public TypeFolderMessageAdapter(Context context, int pos) {
        this.mContext = context;
        this.posFolder = pos;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_type_folder_message, null, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        if (position == posFolder) {
            holder.ivFolderMessage.setImageResource(R.drawable.ic_select_voice_press);
        } else {
            holder.ivFolderMessage.setImageResource(R.drawable.ic_select_voice);
        }

        holder.tvNameFolder.setText(MessageUtil.getNameFolder(mContext, position));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                posFolder = position;
                notifyDataSetChanged();
                if (onSelectTypeFolderMessage != null) {
                    onSelectTypeFolderMessage.onSelectTypeFolderMessage(posFolder);
                }
            }
        });

        // The icon needs its own listener because a view with a click listener takes the tap
        // itself, and the tap would not reach the item view.
        holder.ivFolderMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                posFolder = position;
                notifyDataSetChanged();
                if (onSelectTypeFolderMessage != null) {
                    onSelectTypeFolderMessage.onSelectTypeFolderMessage(posFolder);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
       // Hiding trims the tail of the array: with five folder types, only positions 0 to 2 would
       // be shown.
       return checkHideFolderWhenAttachFile ? MessageUtil.TYPE_FOLDER.length - 2 : MessageUtil.TYPE_FOLDER.length;
    }

    public void setOnSelectTypeFolderMessage(OnSelectTypeFolderMessage onSelectTypeFolderMessage) {
        this.onSelectTypeFolderMessage = onSelectTypeFolderMessage;
    }

    /**
     * Only stores the position; the highlight moves on the next rebind, so pair this call with
     * notifyDataSetChanged.
     */
    public void setPosFolder(int posFolder) {
        this.posFolder = posFolder;
    }

    public interface OnSelectTypeFolderMessage {
        void onSelectTypeFolderMessage(int position);
    }
}
