/*
 * Turns the mobile-login reply passed in the "student_data" extra into a list of first names and
 * shows them in a ListView. A tap on any row closes this screen and opens GridActivity, and every
 * row leads to the same Intent.
 */
package com.pridevio.ideovateCare.MobileLogin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pridevio.ideovateCare.BaseActivity;
import com.pridevio.ideovateCare.GridActivity;
import com.pridevio.ideovateCare.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Lists the students of the mobile-login response in "student_data"; picking one opens the home screen. */
public class ChooseStudentActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_student);
        List<String> names = new ArrayList<>();
        try {
            // Expects an object with a "student_details" array; if it or any first_name is
            // missing, the JSONException lands below and only the names read so far are shown,
            // possibly none.
            JSONArray students = new JSONObject(getIntent().getStringExtra("student_data")).getJSONArray("student_details");
            for (int i = 0; i < students.length(); i++) {
                names.add(students.getJSONObject(i).getString("first_name"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ListView studentList = findViewById(R.id.lvStudents);
        studentList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        studentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Finishing first keeps the chooser off the back stack, so going back from the
                // home screen does not return here.
                finish();
                startActivity(new Intent(ChooseStudentActivity.this, GridActivity.class));
            }
        });
    }
}
