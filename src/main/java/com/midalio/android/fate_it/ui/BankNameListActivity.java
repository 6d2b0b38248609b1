/*
 * Returns the tapped bank list entry to the caller with RESULT_OK and closes.
 */
package com.midalio.android.fate_it.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.midalio.android.fate_it.locationlv.Bank;
import com.midalio.android.fate_it.ui.base.BaseActivity;
import com.ralrarix.xl.R;

/** The list of banks; the chosen one goes back to the caller as the "bankItem" extra. */
public class BankNameListActivity extends BaseActivity {

    @Override
    protected int setContentViewLayoutId() {
        return R.layout.act_bank_name_list;
    }

    @Override
    protected void onViewCreate(Bundle savedInstanceState) {
        ListView list = findViewById(R.id.bank_name_list);
        list.setOnItemClickListener((parent, view, position, id) -> {
            Intent data = new Intent();
            // The row item's toString becomes the bank name; the Bank object travels as an intent
            // extra, so it has to be Serializable or Parcelable.
            data.putExtra("bankItem", new Bank(parent.getItemAtPosition(position).toString()));
            setResult(RESULT_OK, data);
            finish();
        });
    }
}
