/*
 * Shows call interface images from the assets folder as a list of pictures with captions, driven
 * by the parallel static arrays in InterfaceCallUtil. Each holder sizes its image and the overlay
 * above it once, at creation, from the screen width in StaticUtil.WITH, so every row has the same
 * dimensions. A tap forwards only the row position to the listener, and no selection is kept here.
 */
package fakecall.app.com.fakecall.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;

import fakecall.app.com.fakecall.R;
import fakecall.app.com.fakecall.customview.MyTextView;
import fakecall.app.com.fakecall.util.InterfaceCallUtil;
import fakecall.app.com.fakecall.util.StaticUtil;

public class InterfaceCallAdapter extends RecyclerView.Adapter<InterfaceCallAdapter.ViewHolder> {
    private Context mContext;
    private OnSelectInterfaceCallListener mListenerSelectInterfaceCall;

    public InterfaceCallAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_interface_call, null, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        String pathInterface = "interfacecall/" + InterfaceCallUtil.LIST_INTERFACE[position];
        ImageLoader.getInstance().displayImage("assets://" + pathInterface, holder.ivInterface);
        holder.nameSmartPhone.setText(InterfaceCallUtil.LIST_NAME_INTERFACE_CALL[position]);

        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListenerSelectInterfaceCall != null) {
                    mListenerSelectInterfaceCall.onSelectInterfaceCallListener(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return InterfaceCallUtil.LIST_INTERFACE.length;
    }

    public interface OnSelectInterfaceCallListener {
        void onSelectInterfaceCallListener(int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        AppCompatImageView ivInterface;
        MyTextView nameSmartPhone;
        View viewOverLay;
        View view;

        public ViewHolder(View itemView) {
            super(itemView);
            ivInterface = (AppCompatImageView) itemView.findViewById(R.id.ivInterfaceCall);
            view = itemView;
            viewOverLay = itemView.findViewById(R.id.viewOverLay);

            nameSmartPhone = (MyTextView) itemView.findViewById(R.id.nameSmartPhone);

            // Each item is half the screen width, and its height is that width times RATIO_GOLD
            // cast down to an int. The integer division drops an odd pixel, so a width of 1081
            // gives 540. The overlay gets the same size so that it covers the image exactly.
            int withItem = StaticUtil.WITH / 2;
            int heightItem = (int) (withItem * InterfaceCallUtil.RATIO_GOLD);
            ivInterface.getLayoutParams().width = withItem;
            ivInterface.getLayoutParams().height = heightItem;
            viewOverLay.getLayoutParams().width = withItem;
            viewOverLay.getLayoutParams().height = heightItem;
        }
    }

    public void setListenerSelectInterfaceCall(OnSelectInterfaceCallListener mListenerSelectInterfaceCall) {
        this.mListenerSelectInterfaceCall = mListenerSelectInterfaceCall;
    }


}
