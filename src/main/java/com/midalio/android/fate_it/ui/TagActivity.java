/*
 * Shows the tag names from resources as a multiple-choice list and pre-checks the ones named in
 * the intent. On save it turns the checked positions back into ids and names for the server.
 * Position i always pairs with id i + 1, both when reading the extra and when saving.
 */
package com.midalio.android.fate_it.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.midalio.android.fate_it.App;
import com.midalio.android.fate_it.net.api.ApiClient;
import com.midalio.android.fate_it.net.callback.ResponseCallback;
import com.midalio.android.fate_it.ui.base.BaseActivity;
import com.midalio.android.fate_it.ui.custom.ToastUtil;
import com.ralrarix.xl.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Personal tags: the tags in "tagIds" (ids joined by ",", a tag's id is its place in the list
 * from 1) start checked; save sends the checked ids and names to the server.
 */
public class TagActivity extends BaseActivity {

    private ListView listView;
    private String[] names;

    @Override
    protected int setContentViewLayoutId() {
        return R.layout.mine_tags;
    }

    @Override
    protected void onViewCreate(Bundle savedInstanceState) {
        names = getResources().getStringArray(R.array.mine_tag_names);
        listView = findViewById(R.id.tags_list);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        String tagIds = getIntent().getStringExtra("tagIds");
        // Without the extra, no tag starts checked.
        if (!TextUtils.isEmpty(tagIds)) {
            // Each piece is compared as exact text: "2,5" checks positions 1 and 4, and ids beyond
            // the last name are ignored.
            List<String> checked = Arrays.asList(tagIds.split(","));
            for (int i = 0; i < names.length; i++) {
                listView.setItemChecked(i, checked.contains(String.valueOf(i + 1)));
            }
        }
        findViewById(R.id.tags_save).setOnClickListener(v -> save());
    }

    private void save() {
        List<String> ids = new ArrayList<>();
        List<String> tags = new ArrayList<>();
        // Holds entries only for positions the list has touched; get returns false for the rest.
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; i < names.length; i++) {
            if (checked.get(i)) {
                ids.add(String.valueOf(i + 1));
                tags.add(names[i]);
            }
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.getInstance().getCurrentUser().getUid());
        params.put("tagIds", TextUtils.join(",", ids));
        // Example: checked positions 0 and 2 send tagIds "1,3" and tagList as names 0 and 2 joined
        // by a space; with nothing checked, both are empty strings.
        params.put("tagList", TextUtils.join(" ", tags));
        ApiClient.setTags(params, new ResponseCallback<String>() {
            @Override
            public void onResponse(String response) {
                ToastUtil.show(getString(R.string.mine_saved));
                // The screen closes only after the server confirms.
                finish();
            }

            @Override
            public void onFailure(String code, String msg) {
                ToastUtil.show(msg);
            }
        });
    }
}
