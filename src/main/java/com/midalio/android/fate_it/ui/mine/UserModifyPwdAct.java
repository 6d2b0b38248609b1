/*
 * Collects the old password, a new one and its repeat, checks them locally, and hands a uid-keyed
 * request to a ModifyPwdPresenter, then shows the outcome as toasts. The presenter reaches this
 * view only through setPresenter, and the submit button calls it, so setPresenter must run before
 * any submit. Results come back through showResult or showMessage.
 */
package com.midalio.android.fate_it.ui.mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;

import com.ralrarix.xl.R;
import com.midalio.android.fate_it.bean.ResponseStatus;
import com.midalio.android.fate_it.ui.base.BaseActivity;
import com.midalio.android.fate_it.ui.custom.ClearEditText;
import com.midalio.android.fate_it.ui.custom.ToastUtil;
import com.midalio.android.fate_it.ui.login.SessionManager.UserManager;

import java.util.HashMap;

public class UserModifyPwdAct extends BaseActivity implements ModifyPwdView {

	@Bind(R.id.aa9) TextView txtModifypwdId;
	
	@Bind(R.id.gk) ClearEditText edtTxtModifyOldpwd;
	@Bind(R.id.gj) ClearEditText edtTxtModifyNewpwd;
	@Bind(R.id.gl) ClearEditText edtTxtModifyRenewpwd;
	@Bind(R.id.cc) Button btnModifyPwdSubmit;

	private ModifyPwdPresenter presenter;
	@Override
	protected int setContentViewLayoutId() {
		return R.layout.hw;
	}

	@Override
	protected void onViewCreate(Bundle savedInstanceState) {
		new ModifyPwdPresenterImpl(this,mContext);
	}

	@Override
	public void initView(){
		// Shows the current user's uid, the same value sent as the request's uid.
		txtModifypwdId.setText(UserManager.getInstance().getUser().getUid());
		
		btnModifyPwdSubmit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				submitPasswordChange();
			}
		});
	}
	
	private void submitPasswordChange() {

		String oldpwd = edtTxtModifyOldpwd.getText().toString();
		String newpwd = edtTxtModifyNewpwd.getText().toString();
		String renewpwd = edtTxtModifyRenewpwd.getText().toString();
		
		// Stops when any of the three fields is empty; with all filled, the match check runs next.
		if (TextUtils.isEmpty(oldpwd) || TextUtils.isEmpty(newpwd) || TextUtils.isEmpty(renewpwd)) 
		{
			ToastUtil.show("选填项不能为空");
			return;
		}
		// Comparison is case-sensitive: "Abc1" and "abc1" count as a mismatch.
		if(!newpwd.equals(renewpwd))
		{
			ToastUtil.show("新密码不一致");
			return;
		}
		HashMap<String,String> extraParams = new HashMap<>();
		extraParams.put("uid",UserManager.getInstance().getUser().getUid());
		extraParams.put("oldpassword", oldpwd);
		// renewpwd equals newpwd at this point, so sending either gives the same request.
		extraParams.put("newpassword", renewpwd);
		
		// Requires the presenter stored by setPresenter; a null presenter here throws.
		presenter.changePassword(extraParams);
	}

	@Override
	public void setPresenter(ModifyPwdPresenter presenter) {
		this.presenter = presenter;
	}

	@Override
	public void showResult(ResponseStatus status) {
		// Status 0 is the only success value and closes the screen; any other status keeps it open
		// with the inputs intact for another try.
		if(status.getStatus()==0)
		{
			ToastUtil.show("密码修改成");
			UserModifyPwdAct.this.finish();
		}
		else
		{
			ToastUtil.show("密码修改失败，请重新尝试");
		}
	}

	@Override
	public void showMessage(String type, String message) {
		// Joins type and message with a colon: "net" and "timeout" shows "net:timeout".
		ToastUtil.show(type+":"+message);
	}
}
