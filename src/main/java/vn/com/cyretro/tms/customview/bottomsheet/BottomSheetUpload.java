/*
 * Bottom sheet dialog that shows BottomsheetItem choices, hands the picked item to the listener
 * set by setViewDetailListener, then closes. Callers set the title, data, column count, visible
 * buttons and add-click handler through setters before the sheet is shown, because setupDialog
 * reads those fields while it builds the view. setupDialog inflates the layout, creates the
 * adapter with this fragment as its click listener and picks a list or grid layout from spanColum.
 * It then expands the sheet and loads the data. Errors during setup go to
 * MISACommon.handleException.
 */
package vn.com.cyretro.tms.customview.bottomsheet;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import vn.com.cyretro.tms.R;
import vn.com.cyretro.tms.base.adapter.BaseRecyclerViewAdapter;
import vn.com.cyretro.tms.common.MISACommon;
import vn.com.cyretro.tms.customview.CustomTexView;
import vn.com.cyretro.tms.customview.WrapContentLinearLayoutManager;

/**
 * Chọn 1 item từ list 1 loại item
 */
public class BottomSheetUpload extends BottomSheetDialogFragment implements BaseRecyclerViewAdapter.IViewDetailListener<BottomsheetItem> {

    protected RecyclerView rcvData;
    protected BottomSheetAdapter adapter;

    private CustomTexView tvTitle;
    private CustomTexView ctvAdd;
    private CircleImageView icClose;
    private View vDragTop;

    /**
     * These flags are read once in setupDialog. After that, only the setButtom...Visibility
     * methods change what is shown.
     */
    private boolean isShowbuttonAdd = false;
    private boolean isShowbuttonClose = false;
    private boolean isShowbuttonDragTop = false;

    /**
     * Column count: 1 or less gives a vertical list, and 3 gives a three-column vertical grid.
     */
    private int spanColum = 1;
    private ArrayList<BottomsheetItem> listData;
    private String title;
    private View.OnClickListener onAddClick;

    public static BottomSheetUpload newInstance() {
        Bundle args = new Bundle();
        BottomSheetUpload fragment = new BottomSheetUpload();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The title goes into a field, not into the arguments Bundle, which stays empty.
     */
    public static BottomSheetUpload newInstance(String title) {
        Bundle args = new Bundle();
        BottomSheetUpload fragment = new BottomSheetUpload();
        fragment.setTitle(title);
        fragment.setArguments(args);
        return fragment;
    }

    public int getSpanColum() {
        return spanColum;
    }

    /**
     * Replaces the adapter's list and redraws it. adapter exists only after setupDialog has run;
     * before that, the failure is caught and passed to handleException.
     */
    public void afterLoadedDataSuccess(ArrayList<BottomsheetItem> data) {
        try {
            adapter.setList(data);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            MISACommon.INSTANCE.handleException(e);
        }
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Returns early unless setupDialog has created the list and adapter. Otherwise it
        // reapplies the spanColum layout choice and reattaches the adapter.
        if (rcvData == null || adapter == null) return;

        if (spanColum <= 1) {
            WrapContentLinearLayoutManager mLayoutManger = new WrapContentLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
            rcvData.setLayoutManager(mLayoutManger);
        } else {
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), spanColum);
            rcvData.setLayoutManager(gridLayoutManager);
        }
        rcvData.setAdapter(adapter);

    }

    /**
     * These three methods act on views found in setupDialog, so they can only be used after it has
     * run.
     */
    public void setButtomAddVisibility(boolean isVisible) {
        if (isVisible) {
            ctvAdd.setVisibility(View.VISIBLE);
        } else {
            ctvAdd.setVisibility(View.GONE);
        }
    }

    public void setButtomCloseVisibility(boolean isVisible) {
        if (isVisible) {
            icClose.setVisibility(View.VISIBLE);
        } else {
            icClose.setVisibility(View.GONE);
        }
    }

    public void setButtomDragTopVisibility(boolean isVisible) {
        if (isVisible) {
            vDragTop.setVisibility(View.VISIBLE);
        } else {
            vDragTop.setVisibility(View.GONE);
        }
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        try {
            @SuppressLint("InflateParams")
            View view = View.inflate(getContext(), R.layout.bottomsheet_upload, null);

            rcvData = (RecyclerView) view.findViewById(R.id.rcvData);
            tvTitle = (CustomTexView) view.findViewById(R.id.tvTitle);
            ctvAdd = (CustomTexView) view.findViewById(R.id.ctvAdd);
            icClose = (CircleImageView) view.findViewById(R.id.ivClose);
            vDragTop = view.findViewById(R.id.ivDragTop);
            // Hidden first; setButtomAddVisibility applies isShowbuttonAdd further down.
            ctvAdd.setVisibility(View.GONE);
            dialog.setContentView(view);
            adapter = new BottomSheetAdapter(getContext());
            adapter.setViewDetailListener(this);
            if (rcvData != null && adapter != null) {
                if (spanColum <= 1) {
                    WrapContentLinearLayoutManager mLayoutManger = new WrapContentLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
                    rcvData.setLayoutManager(mLayoutManger);
                } else {
                    GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), spanColum, RecyclerView.VERTICAL, false);
                    rcvData.setLayoutManager(gridLayoutManager);
                }
            }

            rcvData.setAdapter(adapter);

            // After setContentView, the inflated view's parent is the sheet container. Its
            // CoordinatorLayout params carry the BottomSheetBehavior, and STATE_EXPANDED opens the
            // sheet to full height.
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) view.getParent()).getLayoutParams();
            CoordinatorLayout.Behavior behavior = params.getBehavior();

            if (behavior instanceof BottomSheetBehavior) {
                ((BottomSheetBehavior) behavior).setState(BottomSheetBehavior.STATE_EXPANDED);
            }

            ((View) view.getParent()).setBackgroundColor(0);

            // Loads data supplied before the sheet was shown. A null or empty list leaves the
            // adapter's list null, which it counts as zero rows.
            if (listData != null && listData.size() > 0)
                afterLoadedDataSuccess(listData);

            // The title row is hidden when the title is null or empty.
            if (!TextUtils.isEmpty(title)) {
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setText(title);
            } else {
                tvTitle.setVisibility(View.GONE);
            }

            setButtomAddVisibility(isShowbuttonAdd);
            setButtomCloseVisibility(isShowbuttonClose);
            setButtomDragTopVisibility(isShowbuttonDragTop);

            // The add handler is attached only if one was set. Close always dismisses the sheet.
            if (onAddClick != null) {
                ctvAdd.setOnClickListener(this.onAddClick);
            }
            icClose.setOnClickListener(view1 -> dismiss());

        } catch (Exception e) {
            MISACommon.INSTANCE.handleException(e, "BaseBottomSheet setupDialog");
        }

    }

    /**
     * Receives the chosen item. It must be set before any row is clicked, because onViewDetail
     * calls it without a null check.
     */
    protected BaseRecyclerViewAdapter.IViewDetailListener<BottomsheetItem> viewDetailListener;

    /**
     * The adapter calls this on a row click. It forwards the item, then dismisses, so every pick
     * closes the sheet.
     */
    @Override
    public void onViewDetail(BottomsheetItem item, int pos) {
        viewDetailListener.onViewDetail(item, pos);
        dismiss();
    }

    /**
     * Takes effect only if set before setupDialog builds the layout manager.
     */
    public void setSpanColum(int spanColum) {
        this.spanColum = spanColum;
    }

    public void setListData(ArrayList<BottomsheetItem> listData) {
        this.listData = listData;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setOnAddClick(View.OnClickListener onAddClick) {
        this.onAddClick = onAddClick;
    }

    public void setShowbuttonAdd(boolean showbuttonAdd) {
        isShowbuttonAdd = showbuttonAdd;
    }

    public void setShowbuttonClose(boolean showbuttonClose) {
        isShowbuttonClose = showbuttonClose;
    }

    public void setShowbuttonDragTop(boolean showbuttonDragTop) {
        isShowbuttonDragTop = showbuttonDragTop;
    }

    public void setViewDetailListener(BaseRecyclerViewAdapter.IViewDetailListener<BottomsheetItem> viewDetailListener) {
        this.viewDetailListener = viewDetailListener;
    }
}
