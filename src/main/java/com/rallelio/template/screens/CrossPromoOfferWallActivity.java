/*
 * Lists the entries of the company_apps string array; tapping one opens its Play Store details
 * page through an ACTION_VIEW intent, and Continue starts the gallery and closes this screen.
 */
package com.rallelio.template.screens;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.rallelio.template.R;

/**
 * The company's other apps, each opening its store page; Continue goes on to the gallery.
 */
public class CrossPromoOfferWallActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.offer_wall);

		// Final so the click listener can index it; the adapter shows the array in order, so a
		// row's position is its array index, e.g. row 1 opens the page of entry 1.
		final String[] apps = getResources().getStringArray(R.array.company_apps);
		ListView listApps = findViewById(R.id.listApps);
		listApps.setAdapter(
				new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, apps));
		listApps.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
						"https://play.google.com/store/apps/details?id=" + apps[position])));
			}
		});

		findViewById(R.id.btnContinue).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(CrossPromoOfferWallActivity.this, MainActivity.class));
				// Taking the wall off the back stack means back from the gallery does not return
				// here.
				finish();
			}
		});
	}
}
