/*
 * Shows the stored user's name and password so they can be kept. The fields are filled from
 * Utils.getUsedUser when a user exists, and the save button shows a tip, calls
 * Utils.saveSnapshotToAlbum and closes the screen.
 */
package com.valvinex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.valvinex.common.Utils;
import com.valvinex.model.User;
import com.landedex.sdk.R;

public class SavePasswordActivity extends Activity implements View.OnClickListener {
	private EditText UserName,PassWord ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_save_password);

		Button btnSaveGuest = findViewById(R.id.btn_save);
		btnSaveGuest.setOnClickListener(this);
		
		UserName = findViewById(R.id.edit_save_username);
		PassWord = findViewById(R.id.edit_save_password);
		
		User user = Utils.getUsedUser();
		// With no stored user, both fields stay empty.
		if(user != null){
			UserName.setText(user.name);
			PassWord.setText(user.password);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_save) {
			Toast.makeText(SavePasswordActivity.this, R.string.tip_save_pwd, Toast.LENGTH_SHORT).show();

			// The snapshot is taken before finish, while the filled fields are still on screen.
			Utils.saveSnapshotToAlbum(this);

			finish();
		} else {
			finish();
		}
	}
}
