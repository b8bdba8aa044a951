/*
 * Lists the hospital departments from a string-array resource and returns the tapped name to the
 * caller, with RESULT_OK, in the "department" extra.
 */
package com.garmenia.muniu.doctor.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.garmenia.muniu.doctor.R;
import com.garmenia.muniu.doctor.ui.base.BaseCommonAcitivty;

public class SelectDepartmentActivity extends BaseCommonAcitivty {
  private ListView listView;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_select_department);
    initTitleView();
    initView();
  }

  /**
   * Starts this screen for a result with ApplyToBeDoctorActivity's request code, so that caller's
   * result handler receives the choice. The current department is passed under the same key the
   * result uses.
   */
  public static void startActivity(Activity activity,String department){
    Intent intent = new Intent(activity, SelectDepartmentActivity.class);
    intent.putExtra("department",department);
    activity.startActivityForResult(intent,ApplyToBeDoctorActivity.REQUEST_SELECT_DEPARTMENT);
  }

  @Override protected void initView() {
    listView = (ListView) findViewById(R.id.listView);
    final String[] departments = getResources().getStringArray(R.array.hospital_department);
    ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
        android.R.layout.simple_list_item_1, departments);
    listView.setAdapter(adapter);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reuses the launching intent as the result, so it keeps the caller's extras and the
        // department extra is overwritten with the tapped entry. For example, tapping position 2
        // returns departments[2].
        Intent intent = getIntent();
        intent.putExtra("department", departments[position]);
        setResult(RESULT_OK, intent);
        finish();
      }
    });
  }

  @Override protected void initTitleView() {
    if (showTitleBar()) {
      titleBarView.setTitleText("选择科室");
      // The back button finishes without calling setResult, so the caller receives RESULT_CANCELED
      // with no department.
      titleBarView.getLeftBtn().setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          finish();
        }
      });
    }
  }

  @Override protected void click(View v) {

  }

  @Override protected boolean showTitleBar() {
    return true;
  }
}
