/*
 * Checks what the main screen shows at launch. With no vehicle it shows the add-stuff block;
 * otherwise it shows one titled page per vehicle in insertion order. Storage access that was
 * refused before is asked for again.
 */
package hu.galtatro.fuellog;

import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;

public class MainActivityTest extends AppTestBase {

    @Test
    public void startWithoutVehicleShowsTheAddStuffBlock() {
        MainActivity main = startApp();

        assertEquals(View.VISIBLE, main.findViewById(R.id.linearLayoutAddStuff).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.pagerTabStrip).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.imageViewIcon).getVisibility());
    }

    @Test
    public void startWithVehiclesShowsOnePageEachTitledByModel() {
        insertVehicle("Skoda", "Octavia", 0, "Kilometre km", "Litre l");
        insertVehicle("Opel", "Astra", 0, "Kilometre km", "Litre l");

        MainActivity main = startApp();

        ViewPager pager = main.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        // The page titles are the models, in the order the vehicles were inserted.
        assertEquals("Octavia", pager.getAdapter().getPageTitle(0));
        assertEquals("Astra", pager.getAdapter().getPageTitle(1));
        assertEquals(View.GONE, main.findViewById(R.id.linearLayoutAddStuff).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.pagerTabStrip).getVisibility());
        // findViewById returns the first match in the pager's tree, which here is the first page's
        // make.
        assertEquals("Skoda", AppTestBase.text(pager, R.id.textViewMake));
    }

    @Test
    public void storageRefusedBeforeIsAskedForAgain() {
        // This is set before launch so the start-up check sees the earlier refusal;
        // answerPermission fails unless Dexter's screen asks for this permission.
        refusedBefore(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = startApp();
        answerPermission(main, Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
    }
}
