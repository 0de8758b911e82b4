package com.eltevo.mh;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.eltevo.mh.util.UtilString;
import com.eltevo.moudle.AddFeedbackRequest;
import com.eltevo.moudle.AddFeedbackResponse;
import com.eltevo.moudle.Request;
import com.eltevo.moudle.Response;

/**
 * 意见反馈: posts the feedback text and the contact to the portal.
 */
public class SuggestionActivity extends BaseActivity {

	private EditText edtSuggestion;
	private EditText edtContact;
	private Button btnSend;

	@Override
	protected void setContentView() {
		setContentView(R.layout.suggestion);
		setTitle("意见反馈");
	}

	@Override
	protected void findViews() {
		edtSuggestion = (EditText) findViewById(R.id.suggestion_edt_sugestion);
		edtContact = (EditText) findViewById(R.id.suggestion_edt_email_sugestion);
		btnSend = (Button) findViewById(R.id.suggestion_btn_send);
	}

	@Override
	protected void regListeners() {
		super.regListeners();
		btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = edtSuggestion.getText().toString().trim();
				if (content.equals("")) {
					showToast("请输入反馈内容");
					return;
				}
				AddFeedbackRequest request = new AddFeedbackRequest();
				request.setDeviceId(UtilString.getIMIE(SuggestionActivity.this));
				request.setContact(edtContact.getText().toString().trim());
				request.setFeedbackContent(content);
				asyncSendRequest(request);
			}
		});
	}

	@Override
	protected void onReceiveAsyncResponse(Response resp, Request request, int tag) {
		super.onReceiveAsyncResponse(resp, request, tag);
		if (resp instanceof AddFeedbackResponse) {
			showToast("感谢您的反馈");
			finish();
		}
	}
}
