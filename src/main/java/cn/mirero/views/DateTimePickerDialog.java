/*
 * Shows a dialog with a date picker above a 24-hour time picker. On OK it writes the chosen moment
 * as "yyyy-MM-dd HH:mm:00" into the given field. When the dialog was opened from
 * ThirdDetailActivity, it also passes the same text to that activity's install method.
 */
package cn.mirero.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import cn.mirero.third.ThirdDetailActivity;

import java.util.Calendar;
import java.util.Locale;

// 日期时间选择框：选好的时间写入输入框，并交给预约安装
public class DateTimePickerDialog {

	private Activity activity;
	private String title;

	public DateTimePickerDialog(Activity activity, String title) {
		this.activity = activity;
		this.title = title;
	}

	public AlertDialog dateTimePickDialog(final EditText inputDate, int type) {
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		final DatePicker datePicker = new DatePicker(activity);
		final TimePicker timePicker = new TimePicker(activity);
		timePicker.setIs24HourView(true);
		layout.addView(datePicker);
		layout.addView(timePicker);
		Calendar now = Calendar.getInstance();
		// The date picker starts on today by its own default; the time picker is set here to the
		// current hour and minute.
		timePicker.setCurrentHour(now.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(now.get(Calendar.MINUTE));
		// show() displays the dialog at once and returns it; the cancel button closes it without
		// touching the field.
		return new AlertDialog.Builder(activity).setTitle(title).setView(layout)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// DatePicker months run 0–11, hence the +1. Example: month 2, hour 9 and
						// minute 5 format as "-03-" and "09:05:00". Seconds are always 00.
						String dateTime = String.format(Locale.getDefault(), "%04d-%02d-%02d %02d:%02d:00",
								datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth(),
								timePicker.getCurrentHour(), timePicker.getCurrentMinute());
						inputDate.setText(dateTime);
						if (activity instanceof ThirdDetailActivity) {
							((ThirdDetailActivity) activity).install(dateTime);
						}
					}
				}).setNegativeButton("取消", null).show();
	}
}
