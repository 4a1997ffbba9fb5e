/*
 * Shows a rename dialog for a document, with an input prefilled with the current name and close,
 * cancel and save controls. onCreateDialog inflates the layout, wires the controls and builds an
 * AlertDialog; onStart then gives its window a white bordered background. The caller must pass the
 * old name through the constructor and register an IOnClickConfirm with setIOnClickConfirm before
 * showing the dialog. Save reports the new name only through that listener, and close and cancel
 * act only when it is set.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.electronicsign.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import vn.com.cyretro.tms.R;
import vn.com.cyretro.tms.common.MISACommon;
import vn.com.cyretro.tms.customview.wiget.CustomEditextInput;

public class DialogRenameDocument extends DialogFragment {
    public static String KEY_CONTENT = "KEY_CONTENT";

    TextView tvInformation;
    CustomEditextInput ceiDocName;
    private IOnClickConfirm iOnClickConfirm;
    String oldName;

    public DialogRenameDocument() {
    }

    /**
     * oldName lives only in this field, not in the fragment's arguments, so it is lost when the
     * system recreates the fragment with the no-argument constructor.
     */
    public DialogRenameDocument(String oldName) {
        this.oldName = oldName;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.document_rename_dialog, null);
        tvInformation = (TextView) view.findViewById(R.id.tvInformation);
        ceiDocName = (CustomEditextInput) view.findViewById(R.id.ceiDocName);
        TextView tvCancel = (TextView) view.findViewById(R.id.tvCancel);
        TextView tvSave = (TextView) view.findViewById(R.id.tvSave);
        ImageView imageClose = (ImageView) view.findViewById(R.id.ivCloseRenameDocument);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
        builder.setView(view);

        // With a name present, the field gets it and, 150 ms later on this thread's looper, the
        // keyboard is requested with the whole name selected so typing replaces it. A null or
        // empty name leaves the field blank and makes no keyboard request.
        if (!MISACommon.INSTANCE.isNullOrEmpty(oldName)) {
            ceiDocName.setText(oldName);
            new Handler().postDelayed(() -> {
                MISACommon.INSTANCE.showKeyboardWithEditText(ceiDocName.getEditText());
                ceiDocName.setSelectAllFocus(true);
            }, 150);
        }

        imageClose.setOnClickListener(v -> {
            try {
                // Close and cancel dismiss only when a listener is registered; with none they
                // leave the dialog open. Exceptions go to the shared handler instead of
                // propagating.
                if (iOnClickConfirm != null) {
                    MISACommon.INSTANCE.hideKeyboard(getActivity());
                    dismiss();
                }
            } catch (Exception e) {
                MISACommon.INSTANCE.handleException(e, "DialogConfirm  onCreateDialog");
            }
        });

        tvCancel.setOnClickListener(v -> {
            try {
                if (iOnClickConfirm != null) {
                    MISACommon.INSTANCE.hideKeyboard(getActivity());
                    dismiss();
                }
            } catch (Exception e) {
                MISACommon.INSTANCE.handleException(e, "DialogConfirm  onCreateDialog");
            }
        });

        tvSave.setOnClickListener(v -> {
            try {
                // An empty name shows an error toast and keeps the dialog open; a name made only
                // of spaces is not empty and passes.
                if (TextUtils.isEmpty(ceiDocName.getText())) {
                    MISACommon.INSTANCE.showToastError(getContext(), getString(R.string.document_name_not_empty), Toast.LENGTH_SHORT);
                    return;
                }
                if (iOnClickConfirm != null) {
                    // The keyboard is hidden and the listener gets the name before dismiss runs,
                    // while the dialog and its activity are still attached.
                    MISACommon.INSTANCE.hideKeyboard(getActivity());
                    iOnClickConfirm.saveClick(ceiDocName.getText());
                    dismiss();
                }
            } catch (Exception e) {
                MISACommon.INSTANCE.handleException(e, "DialogConfirm  onCreateDialog");
            }
        });


        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getActivity() != null && getActivity().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(getActivity().getResources().
                    getDrawable(R.drawable.boder_white));
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Re-created by the system, the dialog has lost its old name and listener, so Save could
        // not rename the document: it closes instead.
        if (savedInstanceState != null) dismissAllowingStateLoss();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    public void setIOnClickConfirm(IOnClickConfirm iOnClickConfirm) {
        this.iOnClickConfirm = iOnClickConfirm;
    }

    /**
     * Receives the entered name once Save has passed the empty-name check.
     */
    public interface IOnClickConfirm {
        void saveClick(String name);
    }


}
