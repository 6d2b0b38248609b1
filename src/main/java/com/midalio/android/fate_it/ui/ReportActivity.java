/*
 * Builds the reason choices at runtime from a string array and collects gallery picks as Report
 * items in a list shared with the grid adapter. On submit it turns the reason, description and
 * pictures into one parameter map for the server. Pictures are read and Base64 encoded only at
 * submit time, from the stored content URIs. A successful answer closes the screen; any failure
 * keeps it open and shows a toast.
 */
package com.midalio.android.fate_it.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.midalio.android.fate_it.adapter.ReportAdapter;
import com.midalio.android.fate_it.bean.Report;
import com.midalio.android.fate_it.net.api.ApiClient;
import com.midalio.android.fate_it.net.callback.ResponseCallback;
import com.midalio.android.fate_it.ui.base.BaseActivity;
import com.midalio.android.fate_it.ui.custom.ToastUtil;
import com.midalio.android.fate_it.ui.login.SessionManager.UserManager;
import com.midalio.android.fate_it.utils.Base64Util;
import com.ralrarix.xl.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reports another user (extra "otherUid"): a reason, an optional description and up to three
 * pictures from the gallery, sent to the server.
 */
public class ReportActivity extends BaseActivity {
    /**
     * REQUEST_PICK tags the gallery request so onActivityResult can recognise its answer.
     */
    private static final int REQUEST_PICK = 1, MAX_IMAGES = 3;
    private final List<Report> images = new ArrayList<>();
    private final ReportAdapter adapter = new ReportAdapter();
    private RadioGroup reasonsView;
    private EditText contentView;

    @Override
    protected int setContentViewLayoutId() {
        return R.layout.act_report;
    }

    @Override
    protected void onViewCreate(Bundle savedInstanceState) {
        reasonsView = findViewById(R.id.report_reasons);
        for (String reason : getResources().getStringArray(R.array.report_reasons)) {
            RadioButton button = new RadioButton(this);
            button.setText(reason);
            // The reason sent is the checked button's text, so the array's wording is exactly what
            // the server receives.
            reasonsView.addView(button);
        }
        contentView = findViewById(R.id.report_content);
        ((GridView) findViewById(R.id.report_images)).setAdapter(adapter);
        findViewById(R.id.report_add_image).setOnClickListener(v -> {
            // Checked before the picker opens, so through this button the list never grows past
            // three; a fourth tap only shows the limit.
            if (images.size() >= MAX_IMAGES) {
                ToastUtil.show(getString(R.string.report_max_images, MAX_IMAGES));
                return;
            }
            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_PICK);
        });
        findViewById(R.id.report_submit).setOnClickListener(v -> submit());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and answers without a URI are ignored.
        if (requestCode == REQUEST_PICK && resultCode == RESULT_OK && data != null && data.getData() != null) {
            images.add(new Report(data.getData()));
            // The whole list is handed to the adapter again after every add.
            adapter.setData(images);
        }
    }

    private void submit() {
        // With nothing checked the group reports -1, and this lookup gives null.
        RadioButton checked = findViewById(reasonsView.getCheckedRadioButtonId());
        if (checked == null) {
            ToastUtil.show(getString(R.string.report_no_reason));
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", UserManager.getInstance().getUser().getUid());
        params.put("otheruid", getIntent().getStringExtra("otherUid"));
        params.put("reason", checked.getText().toString());
        // A description of only whitespace is sent as an empty string.
        params.put("content", contentView.getText().toString().trim());
        for (int i = 0; i < images.size(); i++) {
            try (InputStream in = getContentResolver().openInputStream(images.get(i).getUri())) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap != null) {
                    // Keys follow list positions, so a picture that decodes to null leaves a gap;
                    // for example image0 and image2 are sent without image1.
                    params.put("image" + i, Base64Util.encode(bitmap));
                }
            } catch (Exception e) {
                // One unreadable picture stops the whole submit, and nothing is sent.
                ToastUtil.show(getString(R.string.head_unreadable));
                return;
            }
        }
        ApiClient.report(params, new ResponseCallback<String>() {
            @Override
            public void onResponse(String response) {
                ToastUtil.show(getString(R.string.report_done));
                // Closing only on success lets the user retry after a failure with the same
                // choices.
                finish();
            }

            @Override
            public void onFailure(String code, String msg) {
                ToastUtil.show(msg);
            }
        });
    }
}
