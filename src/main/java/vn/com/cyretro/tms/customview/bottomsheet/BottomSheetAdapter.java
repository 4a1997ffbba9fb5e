/*
 * RecyclerView adapter that lists BottomsheetItem rows, all inflated from one horizontal item
 * layout. The list and click listener come from outside through setList and setViewDetailListener,
 * and the caller must call notifyDataSetChanged itself. onBindViewHolder attaches a click handler
 * that passes the item and its position to the listener, then has the holder fill in title and
 * icon. Exceptions go to MISACommon.handleException and are not rethrown.
 */
package vn.com.cyretro.tms.customview.bottomsheet;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import vn.com.cyretro.tms.R;
import vn.com.cyretro.tms.base.adapter.BaseRecyclerViewAdapter;
import vn.com.cyretro.tms.base.adapter.BaseViewHolder;
import vn.com.cyretro.tms.common.MISACommon;

public class BottomSheetAdapter extends RecyclerView.Adapter<BaseViewHolder<BottomsheetItem>> {

    /**
     * Null until setList is called. getItemCount reports 0 while it is null.
     */
    private ArrayList<BottomsheetItem> list;
    private LayoutInflater mInflater;
    private Context context;
    protected BaseRecyclerViewAdapter.IViewDetailListener<BottomsheetItem> viewDetailListener;

    public BottomSheetAdapter(Context context) {
        this.mInflater = LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * A position past the end returns the last item; for example, with 3 items, position 5 returns
     * index 2. The callers in this class check size > 0 first, because an empty list would reach
     * list.get(-1).
     */
    public BottomsheetItem getItem(int position) {
        if (list.size() > position) {
            return list.get(position);
        } else {
            return list.get(list.size() - 1);
        }
    }

    @Override
    public int getItemCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder<BottomsheetItem> baseViewHolder, int i) {
        try {
            if (this.viewDetailListener != null) {
                // The lambda keeps i from this bind, so a click reports the position the row had
                // when it was bound. The handler is set only if a listener exists at bind time.
                baseViewHolder.itemView.setOnClickListener(view -> {
                    try {
                        if (list.size() > 0) {
                            MISACommon.INSTANCE.enableView(view);
                            viewDetailListener.onViewDetail(getItem(i), i);
                        }
                    } catch (Exception e) {
                        MISACommon.INSTANCE.handleException(e, "BaseRecyclerViewAdapter onBindViewHolder");
                    }
                });
            }
            if (list.size() > 0) {
                baseViewHolder.binData(getItem(i), i);
            }
        } catch (Exception e) {
            MISACommon.INSTANCE.handleException(e, "BottomSheetAdapter onBindViewHolder");
        }
    }

    @NonNull
    @Override
    public BaseViewHolder<BottomsheetItem> onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // The view type i is ignored, so every row uses the same layout.
        return new BottomSheetAdapter.ItemViewHolder(mInflater.inflate(R.layout.bottomsheet_item_horizontal, viewGroup, false));
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the item's getViewType. For BottomsheetItem, that is its private type field.
        return list.get(position).getViewType();
    }

    public void setList(ArrayList<BottomsheetItem> list) {
        this.list = list;
    }

    public void setViewDetailListener(BaseRecyclerViewAdapter.IViewDetailListener<BottomsheetItem> viewDetailListener) {
        this.viewDetailListener = viewDetailListener;
    }

    /**
     * Holds the row's views. findViewByID fills them, and binData depends on them being set.
     */
    public class ItemViewHolder extends BaseViewHolder<BottomsheetItem> {

        public TextView tvTitle;
        public ImageView imgIcon;
        public LinearLayout layoutRoot, layoutExtra;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        @Override
        public void binData(BottomsheetItem obj, int position) {
            try {
                tvTitle.setText(obj.title);

                // A srcImage of -1 means there is no icon. Both branches set the same text colour,
                // size and clickability, and differ only in whether the icon is shown.
                if (obj.srcImage != -1) {
                    imgIcon.setVisibility(View.VISIBLE);
                    imgIcon.setImageResource(obj.srcImage);
                    tvTitle.setTextColor(context.getResources().getColor(R.color.color_text_black));
                    // getDimension returns pixels, so COMPLEX_UNIT_PX keeps the size from being
                    // scaled a second time.
                    tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_size_sm));

                    layoutRoot.setClickable(true);
                } else {
                    imgIcon.setVisibility(View.GONE);
                    tvTitle.setTextColor(context.getResources().getColor(R.color.color_text_black));

                    tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_size_sm));
                    layoutRoot.setClickable(true);
                }

            } catch (Exception e) {
                MISACommon.INSTANCE.handleException(e, "BottomSheetAdapter Bind Data Exception");
            }
        }

        @Override
        public void findViewByID(@NonNull View view) {
            tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            imgIcon = (ImageView) view.findViewById(R.id.imgIcon);
            layoutRoot = view.findViewById(R.id.llRoot);
            layoutExtra = view.findViewById(R.id.llTitle);
        }
    }
}
