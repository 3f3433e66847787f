/*
 * Shows a text prompt whose value is handed to the hosting activity. initViews wires both the OK
 * button and the keyboard's Go action to submit, and onStart raises the soft keyboard for the
 * field. submit passes the text on if the activity implements InputResultListener, then hides the
 * keyboard and pops this fragment off the back stack.
 */
package jp.co.obraria.android.kidtreasure01.screen.dialogs;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import jp.co.obraria.android.escape.base.BaseFragment;
import jp.co.obraria.android.kidtreasure01.R;

public class InputDialogFragment extends BaseFragment {

    private EditText inputField;

    @Override
    public int getLayoutId() {
        return R.layout.popup_input;
    }

    @Override
    public void initViews() {
        Button btn = (Button) view.findViewById(R.id.btn_ok);
        btn.setOnClickListener(new SubmitClickListener(this));
        inputField = (EditText) view.findViewById(R.id.edit_input);
        inputField.setOnEditorActionListener(new EditorActionListener(this));
        // Focus is taken here, before onStart runs, so showSoftInput has a focused field to attach
        // the keyboard to.
        inputField.requestFocus();
    }

    @Override
    public void onStart() {
        super.onStart();
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(inputField, 0);
    }

    @Override
    public String getScreenName() {
        return null;
    }

    final void submit() {
        String input = inputField.getText().toString();
        Activity activity = getActivity();
        // If the activity does not implement the listener, the text is dropped but the dialog
        // still closes.
        if (activity instanceof InputResultListener) {
            InputResultListener listener = (InputResultListener)activity;
            listener.onTextSubmitted(input);
        }
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden before popping, while inputField still has a window token to
        // pass.
        imm.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
        inputField.clearFocus();
        getFragmentManager().popBackStack();
    }

}
