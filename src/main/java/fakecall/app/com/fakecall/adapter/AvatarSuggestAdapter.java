/*
 * Fills a RecyclerView with suggested avatars read from the app's assets, each row a circular
 * image with a caption. Rows come from two parallel static arrays in AvatarSuggestUtil: the file
 * name array fixes the row count, and position i also indexes the caption array. A tap only
 * reports the row index to the listener set through setListenerSelectAvatarSuggest, and the
 * adapter keeps no selection of its own.
 */
package fakecall.app.com.fakecall.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import fakecall.app.com.fakecall.R;
import fakecall.app.com.fakecall.util.AvatarSuggestUtil;

public class AvatarSuggestAdapter extends RecyclerView.Adapter<AvatarSuggestAdapter.ViewHolder> {

    private Context mContext;
    private OnSelectAvatarSuggestListener mListenerSelectAvatarSuggest;

    public AvatarSuggestAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_avatar_suggest, null, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        String pathAvatarSuggest = "avatarsuggest/" + AvatarSuggestUtil.LIST_AVATAR_SUGGEST[position];
        ImageLoader.getInstance().displayImage("assets://" + pathAvatarSuggest, holder.ivAvatar);
        holder.nameAvatar.setText(AvatarSuggestUtil.LIST_NAME_AVATAR_SUGGEST[position]);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListenerSelectAvatarSuggest != null) {
                    mListenerSelectAvatarSuggest.onSelectAvatarSuggestListener(position);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // The caption array is read with the same positions, so it must hold at least this many
        // entries.
        return AvatarSuggestUtil.LIST_AVATAR_SUGGEST.length;
    }

    public interface OnSelectAvatarSuggestListener {
        void onSelectAvatarSuggestListener(int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        CircleImageView ivAvatar;
        TextView nameAvatar;

        public ViewHolder(View itemView) {
            super(itemView);
            nameAvatar = (TextView) itemView.findViewById(R.id.tvNameAvatarSuggest);
            ivAvatar = (CircleImageView) itemView.findViewById(R.id.ivAvatarSuggest);
        }
    }

    public void setListenerSelectAvatarSuggest(OnSelectAvatarSuggestListener mListenerSelectAvatarSuggest) {
        this.mListenerSelectAvatarSuggest = mListenerSelectAvatarSuggest;
    }
}
