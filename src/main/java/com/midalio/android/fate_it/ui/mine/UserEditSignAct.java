/*
 * Lets the user edit a personal signature, shows how many of 150 characters remain, and hands
 * non-empty text back to the caller as an activity result. onViewCreate wires four listeners:
 * back, confirm, a live remaining-count display and a clear icon. The text watcher keeps the
 * counter in step with every edit, including clears.
 */
package com.midalio.android.fate_it.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import com.ralrarix.xl.R;
import com.midalio.android.fate_it.ui.base.BaseActivity;

public class UserEditSignAct extends BaseActivity {

	//个性签名文本编辑框
	@Bind(R.id.gh) EditText editTxtSignContent;
	//个性签名字数
	@Bind(R.id.aam) TextView txtSignContentNum;
	//个性签名删除
	@Bind(R.id.mm) ImageView imgSignContentDel;
	
	//标题栏
	@Bind(R.id.dc) TextView btnTopLeft;
	@Bind(R.id.dd) TextView btnTopRight;

	@Override
	protected int setContentViewLayoutId() {
		return R.layout.ho;
	}

	@Override
	protected void onViewCreate(Bundle savedInstanceState) {
		// Starts at 150 because the box begins empty; the watcher below recomputes it on each
		// change.
		txtSignContentNum.setText("150");
		
		btnTopLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		btnTopRight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = editTxtSignContent.getText().toString();
				// Empty text sets no result, so the caller sees the platform default
				// RESULT_CANCELED with no content extra; text such as "hi" returns code 101 with
				// content "hi".
				if(!TextUtils.isEmpty(content)){
					Intent intent = new Intent();
					intent.putExtra("content", content);
					UserEditSignAct.this.setResult(101, intent);
				}
				finish();
			}
		});

		editTxtSignContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Remaining count is 150 minus the current length: 12 characters shows 138.
				txtSignContentNum.setText(String.valueOf(150 - s.length()));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		imgSignContentDel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing fires onTextChanged with an empty sequence, which resets the counter to
				// 150.
				editTxtSignContent.setText("");
			}
		});
	}
}
