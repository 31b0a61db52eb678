/*
 * Checks the "more apps" and "more sets" screens against the content server that contentServer()
 * starts before each test, and the two XML parsers behind them. openList taps a menu button and
 * waits for the app state to change, since the list arrives later; rows builds every row from the
 * adapter and waits until each row's loading spinner is gone, so titles, prices and icons are
 * final when asserted. Both screens use the same list view and the same no-content text view.
 */
package de.pelvavik.android.XmasiCard;

import static de.pelvavik.android.XmasiCard.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.util.Vector;

/** Jobs 18 and 19: "more apps" and "more sets" from the content server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MoreListsTest
{
	@Before
	public void serverRunningAndListsUnparsed() throws Exception
	{
		contentServer();
		// The parsed lists are static, so without clearing them entries from an earlier test would
		// still be there.
		XmasiCard.sParsedApps.clear();
		XmasiCard.sParsedSets.clear();
	}

	static ListView openList(XmasiCard activity, int button, int state) throws Exception
	{
		click(activity, button);
		waitFor(() -> XmasiCard.sAppState == state);
		return (ListView) activity.findViewById(R.id.AchievementList);
	}

	static String text(View row, int id)
	{
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Waits for each row's icon (or, for a failed download, for its spinner to go). */
	static View[] rows(ListView list) throws Exception
	{
		ListAdapter adapter = list.getAdapter();
		View[] rows = new View[adapter.getCount()];
		for (int i = 0; i < rows.length; i++)
			rows[i] = adapter.getView(i, null, list);
		for (View row : rows)
			waitFor(() -> row.findViewById(R.id.AppIconLoading).getVisibility() == View.GONE);
		return rows;
	}

	@Test
	public void moreAppsListsNamesPricesIconsAndOpensTheMarket() throws Exception
	{
		XmasiCard activity = menu();
		PackageInfo installed = new PackageInfo();
		installed.packageName = "de.example.giftlist";
		// An installed package makes its row show "installed" in place of a price.
		shadowOf(activity.getPackageManager()).installPackage(installed);
		ListView list = openList(activity, R.id.MoreAppsButton, XmasiCard.APPSTATE_MOREAPPS);

		View[] rows = rows(list);
		assertEquals(3, rows.length);
		assertEquals("Snow Globe", text(rows[0], R.id.AppTitle));
		assertEquals("free", text(rows[0], R.id.AppPrice));
		assertEquals("1.49 \u20ac", text(rows[1], R.id.AppPrice));
		assertEquals("installed", text(rows[2], R.id.AppPrice));
		for (View row : rows)
			assertNotNull(row.findViewById(R.id.AppIcon).getBackground());
		assertEquals(View.GONE, activity.findViewById(R.id.NoAppsText).getVisibility());

		// Tapping a row opens the market page for that row's package.
		list.performItemClick(rows[1], 1, 1);
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=de.example.advent", market.getDataString());

		// Back from either list returns to the title state.
		click(activity, R.id.BackButton);
		assertEquals(XmasiCard.APPSTATE_TITLE, XmasiCard.sAppState);
	}

	@Test
	public void moreSetsMarksUnlockedSets() throws Exception
	{
		XmasiCard activity = menu();
		InAppPurchaseDatabase db = new InAppPurchaseDatabase(activity).openWrite();
		// A set recorded in the purchase database shows as "unlocked" rather than its price.
		db.insertItem("Angels", "http://content.example/sets/Angels.zip", "", "XmasiCard/IllustrationSets/");
		db.close();
		ListView list = openList(activity, R.id.MoreSetsButton, XmasiCard.APPSTATE_MORESETS);

		View[] rows = rows(list);
		assertEquals(2, rows.length);
		assertEquals("Angels", text(rows[0], R.id.AppTitle));
		assertEquals("unlocked", text(rows[0], R.id.AppPrice));
		assertEquals("Snowmen", text(rows[1], R.id.AppTitle));
		assertEquals("free", text(rows[1], R.id.AppPrice));
		assertNotNull(rows[1].findViewById(R.id.AppIcon).getBackground());

		list.performItemClick(rows[1], 1, 1);
		assertEquals("market://details?id=de.example.sets.snowmen", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void unreachableServerShowsTheNoAppsAndNoSetsText() throws Exception
	{
		XmasiCard activity = menu();
		// With this proxy port set the list download fails, so the list is hidden and the text
		// view explains why.
		System.setProperty("http.proxyPort", "1");
		ListView list = openList(activity, R.id.MoreAppsButton, XmasiCard.APPSTATE_MOREAPPS);
		assertEquals(View.GONE, list.getVisibility());
		assertEquals(activity.getString(R.string.moreapps_noapps), ((TextView) activity.findViewById(R.id.NoAppsText)).getText().toString());

		click(activity, R.id.BackButton);
		// The same NoAppsText view is reused and now carries the sets wording.
		openList(activity, R.id.MoreSetsButton, XmasiCard.APPSTATE_MORESETS);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.NoAppsText).getVisibility());
		assertEquals(activity.getString(R.string.moreapps_nosets), ((TextView) activity.findViewById(R.id.NoAppsText)).getText().toString());
	}

	static ByteArrayInputStream xml(String text)
	{
		return new ByteArrayInputStream(text.getBytes());
	}

	@Test
	public void parsersReadPricesAndChunkedDescriptionsAndSurviveMalformedXml()
	{
		menu();
		Vector<ParsedApp> apps = new Vector<ParsedApp>();
		// An empty android price and "free" both read as 0; the &amp; entity is where a parser may
		// hand the text over in several pieces, so the expected description shows they are joined.
		MoreAppsParser.parseStream(xml("<store><app><name>A</name><android>free</android><description>Sleigh &amp; bells</description></app>"
				+ "<app><name>B</name><android></android></app><app><name>C</name><android>2.5</android></app></store>"), apps);
		assertEquals(3, apps.size());
		assertEquals("Sleigh & bells", apps.get(0).mDesc);
		assertEquals(0f, apps.get(0).mPrice, 0f);
		assertEquals(0f, apps.get(1).mPrice, 0f);
		assertEquals(2.5f, apps.get(2).mPrice, 0f);

		Vector<ParsedSet> sets = new Vector<ParsedSet>();
		// "FREE" in capitals is also 0, and &lt; splits the description text the same way.
		MoreSetsParser.parseStream(xml("<content><set><name>S</name><android>FREE</android><description>Snow &lt;3 men</description></set>"
				+ "<set><name>T</name><android>0.99</android></set></content>"), sets);
		assertEquals("Snow <3 men", sets.get(0).mDesc);
		assertEquals(0f, sets.get(0).mPrice, 0f);
		assertEquals(0.99f, sets.get(1).mPrice, 0f);

		apps.clear();
		sets.clear();
		// Malformed input makes parseStream return null and leaves the vector empty, also when the
		// XML breaks off inside an element.
		assertNull(MoreAppsParser.parseStream(xml("no xml at all"), apps));
		assertNull(MoreSetsParser.parseStream(xml("<content><set>"), new Vector<ParsedSet>()));
		assertNull(MoreSetsParser.parseStream(xml("no xml at all"), sets));
		assertTrue(apps.isEmpty());
		assertTrue(sets.isEmpty());
	}
}
