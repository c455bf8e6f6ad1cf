/*
 * Shows the handover number the confirm screen passes in the "HandoverNumber" extra after a
 * successful dispatch. Both the title-bar back action and the system back key start MainActivity
 * with FLAG_ACTIVITY_CLEAR_TOP, which closes any activities above an existing MainActivity in the
 * task.
 */
package cn.mirero.goods_associate;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import cn.mirero.activity.MainActivity;
import cn.mirero.utils.System_Out;

import com.BeeFramework.activity.BaseActivity;
import com.android.yizitont.R;

public class SendingOKActivity extends BaseActivity{

	private TextView tvHandoverNumber;
	private String strHandoverNumber;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sending_ok);
		tvHandoverNumber = (TextView) findViewById(R.id.id_sending_ok_handover_number);
		
		// If the extra is missing, getStringExtra returns null and the label shows the text
		// "null".
		strHandoverNumber = getIntent().getStringExtra("HandoverNumber");
		System_Out.systemOut("strHandoverNumber-->"+strHandoverNumber);
		
		tvHandoverNumber.setText("交接单号："+strHandoverNumber);
	}

	@Override
	public void setupView() {
		
	}

	@Override
	public void initValue() {
		openActivityBack(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
		         intent.setClass(SendingOKActivity.this, MainActivity.class);
		         intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		         SendingOKActivity.this.startActivity(intent);
		         SendingOKActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		setActivityTitleValue("发车成功");
	}

	@Override
	public void setListener() {
		
	}

	@Override
	public void onBackPressed() {
		// The default handler finishes this screen first; MainActivity is then started with the
		// same flag and slide animation as the title-bar back action.
		super.onBackPressed();
		Intent intent = new Intent();
        intent.setClass(SendingOKActivity.this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        SendingOKActivity.this.startActivity(intent);
        SendingOKActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
}
