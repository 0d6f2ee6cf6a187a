/*
 * Shows selectable add-on services as rows with a checkbox, title, description and price,
 * optionally collapsed to the first three. The selection flag lives on each AddOnService object:
 * onBindViewHolder copies it into the checkbox, and a tap on the row flips it and passes the same
 * object to the fragment through AddOnServiceEvent. setShowMore swaps the list and the collapse
 * flag together and redraws every row.
 */
package com.fenladex.majesticlady.Adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenladex.majesticlady.Global.Typefaces;
import com.fenladex.majesticlady.Model.AddOnService;
import com.fenladex.majesticlady.R;

import java.util.ArrayList;

public class AddOnServiceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private boolean isShowMore;
    /**
     * The constructor replaces this initial list with the caller's list itself.
     */
    private ArrayList<AddOnService> addOnServices = new ArrayList<>();
    private Fragment mFragment;
    AddOnServiceEvent addOnserviceEvent;

    public AddOnServiceAdapter(Context context, Fragment mfragment, ArrayList<AddOnService> services, boolean isShowMore) {
        this.mContext = context;
        this.mFragment = mfragment;
        this.addOnServices = services;
        this.isShowMore = isShowMore;
    }

    /**
     * Both fields change before notifyDataSetChanged, so the redraw sees the new list and mode
     * together.
     */
    public void setShowMore(boolean isShowMore, ArrayList<AddOnService> services) {
        this.isShowMore = isShowMore;
        this.addOnServices = services;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_add_on_services, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {


        if (holder instanceof ViewHolder) {
            final ViewHolder viewHolder = (ViewHolder) holder;

            // Collapsed mode hides rows by their frame, not by count. With 5 services and
            // isShowMore false, positions 0 to 2 show, while 3 and 4 are still bound but GONE, and
            // getItemCount still returns 5.
            if (!isShowMore) {
                if (position <= 2) {
                    viewHolder.mFlAddOnService.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.mFlAddOnService.setVisibility(View.GONE);
                }
            } else {
                viewHolder.mFlAddOnService.setVisibility(View.VISIBLE);
            }

            final AddOnService addOnService = addOnServices.get(position);

            viewHolder.mTxtTitle.setText(addOnService.getTitle());
            viewHolder.mTxtDes.setText(addOnService.getDes());
            viewHolder.mTxtPrice.setText(addOnService.getPrice());
            // Set on every bind so a reused holder never keeps the previous service's check state.
            viewHolder.mCbAddOn.setChecked(addOnService.isSelect());

            viewHolder.mFlMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The fragment passed to the constructor must implement AddOnServiceEvent; it
                    // is cast on each tap.
                    addOnserviceEvent = (AddOnServiceEvent) mFragment;
                    // Both branches pass the same object, whose isSelect() already holds the new
                    // state when SelectedService runs.
                    if (!addOnService.isSelect()) {
                        addOnService.setSelect(true);
                        viewHolder.mCbAddOn.setChecked(true);
                        addOnserviceEvent.SelectedService(addOnService);
                    } else {
                        addOnService.setSelect(false);
                        viewHolder.mCbAddOn.setChecked(false);
                        addOnserviceEvent.SelectedService(addOnService);
                    }
                }
            });

        }

    }

    @Override
    public int getItemCount() {
        return addOnServices.size();
    }

    /**
     * Implemented by the fragment to receive every select or deselect toggle.
     */
    public interface AddOnServiceEvent {
        public void SelectedService(AddOnService addOnService);
    }

    /**
     * Typefaces are applied once per holder; text and check state come from onBindViewHolder.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {
        private CheckBox mCbAddOn;
        private TextView mTxtTitle, mTxtDes, mTxtPrice;
        private FrameLayout mFlMain, mFlAddOnService;

        public ViewHolder(View view) {
            super(view);

            mCbAddOn = view.findViewById(R.id.cbAddOn);
            mTxtTitle = view.findViewById(R.id.txtTitle);
            mTxtDes = view.findViewById(R.id.txtDes);
            mTxtPrice = view.findViewById(R.id.txtPrice);
            mFlMain = view.findViewById(R.id.flMain);
            mFlAddOnService = view.findViewById(R.id.flAddOnService);
            mTxtTitle.setTypeface(Typefaces.TypefaceCalibri_Regular(mContext));
            mTxtDes.setTypeface(Typefaces.TypefaceCalibri_Regular(mContext));
            mTxtPrice.setTypeface(Typefaces.TypefaceCalibri_Regular(mContext));
        }
    }


}
