package mu.lab.tunet.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.Html;

import com.afollestad.materialdialogs.MaterialDialog.Builder;
import com.afollestad.materialdialogs.Theme;

public class TitleDetailDialogFragment extends DialogFragment {
	public static final String LogTag = CredentialChangeDialogFragment.class
			.getName();

	private String title;
	private String detail;


	/**
	 * Title and detail are stored in the fragment's arguments Bundle, which a fragment rebuilt
	 * after a rotation gets back.
	 */
	public static TitleDetailDialogFragment newInstance(String _title, String _detail) {
		final TitleDetailDialogFragment fragment = new TitleDetailDialogFragment();
		
		Bundle arguments = new Bundle();
		arguments.putString("title", _title);
		arguments.putString("detail", _detail);
		fragment.setArguments(arguments);

		return fragment;
	}


	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		title = getArguments().getString("title");
		detail = getArguments().getString("detail");
		// Use AppCompatActivity's support DialogFragment
		// Need to specify parent activity at creation
		final Builder builder = new Builder(getActivity());
		// Configuring layout and elements
		builder.title(title);

		// automatically format the dialog content
		builder.content(Html.fromHtml(detail));
		builder.theme(Theme.LIGHT);
		// A single OK button is the only action.
		builder.positiveText(android.R.string.ok);
		Dialog dialog = builder.build();
		// Tapping outside the dialog also dismisses it.
		dialog.setCanceledOnTouchOutside(true);

		return dialog;
	}
}
