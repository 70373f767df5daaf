/*
 * Lets a user type feedback and send it as a comment. A counter shows how many of the 140
 * characters remain, updated on each text change. Sending requires non-blank text and a cached
 * login. It uploads the text with item id 0 and type 4, then clears the field and hides the
 * keyboard.
 */
package com.jaldevex.wanjuzonghui.view.ecommerce;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.jaldevex.wanjuzonghui.R;
import com.jaldevex.wanjuzonghui.protocol.result.LoginResult;
import com.jaldevex.wanjuzonghui.utils.CommentUtils;
import com.jaldevex.wanjuzonghui.utils.DataCache;
import com.jaldevex.wanjuzonghui.utils.Util;

public class FeedBackActivity extends Activity implements View.OnClickListener , TextWatcher{
    
    /**
     * Only drives the remaining-characters counter; longer input is still accepted.
     */
    private static final int MAXLENGTH = 140;
    private EditText mEditText;
    private TextView mTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ec_more_feedback);
        ((TextView)findViewById(R.id.ec_title)).setText(R.string.feedback);
        findViewById(R.id.ec_back).setOnClickListener(this);
        findViewById(R.id.title_send).setOnClickListener(this);
        mEditText = (EditText) findViewById(R.id.content);
        mEditText.addTextChangedListener(this);
        mTextView = (TextView) findViewById(R.id.length);
        mTextView.setText(String.valueOf(MAXLENGTH));
    }
    
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch(id) {
        case R.id.ec_back:
            finish();
            break;
        case R.id.title_send:
        	// Blank text is rejected by its trimmed form, but the upload sends the untrimmed text.
        	String text = mEditText.getText().toString().trim();
        	if(Util.isEmpty(text)) {
        		Util.toast(FeedBackActivity.this, R.string.comment_content_null_msg);
        		return;
        	}
        	// Without a cached login the login screen opens and the typed text stays in the field.
        	LoginResult result = (LoginResult)DataCache.getInstance().get("isLogined");
        	if(result == null) {
        		Intent intent = new Intent(this, LoginActivity.class);
        		startActivity(intent);
        		break;
        	}
        	if(Util.isEmpty(mEditText.getText().toString())) {
        		Util.toast(this, R.string.content_is_null);
        		return;
        	}
        	// Item id 0 and type 4 mark this upload as feedback rather than a comment on an item.
        	CommentUtils.getInstance().uploadComment(new CommentUtils.CommentUploadData(0, result.id, result.userName, mEditText.getText().toString()), 
        			4, null, FeedBackActivity.this);
        	mEditText.setText("");
        	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            break;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
        
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Shows 140 minus the current length: 25 characters show 115, and 150 characters show -10.
        mTextView.setText(String.valueOf(MAXLENGTH - s.length()));
    }
}
