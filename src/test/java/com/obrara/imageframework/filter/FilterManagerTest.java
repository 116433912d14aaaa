/*
 * Exercises FilterManager under Robolectric with native graphics, so bitmaps hold real pixels: the
 * catalogue the app loads at start, filter runs whose results reach a FilteringListener, the order
 * filters are sorted in, and the errors from missing or malformed catalogues. Result records
 * whichever callback arrives, and its await polls while running the main looper, so a callback
 * delivered there is seen by the test thread.
 */
package com.obrara.imageframework.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.FileNotFoundException;

import org.codehaus.jackson.JsonParseException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import com.obrara.imageframework.filter.processing.FilteringListener;

@RunWith( RobolectricTestRunner.class )
@GraphicsMode( GraphicsMode.Mode.NATIVE )
public class FilterManagerTest
{
    /** What a filter run handed to its listener: the result (null on failure), name, id, tag. */
    static class Result implements FilteringListener
    {
        /**
         * Stays null until a callback; a failure fills only the id and tag slots.
         */
        Object[] got;

        public void onFilteringFailed( int index, Object tag )
        {
            this.got = new Object[] { null, null, index, tag };
        }

        public void onFilteringComplete( Bitmap bitmap, String filterName, int index, Object tag )
        {
            this.got = new Object[] { bitmap, filterName, index, tag };
        }

        Object[] await() throws InterruptedException
        {
            // At most 100 rounds of 50 ms, about five seconds, before the check below fails with
            // "no callback".
            for( int i = 0; i < 100 && this.got == null; i++ )
            {
                Thread.sleep( 50 );
                // Runs any tasks queued on the main looper, so a callback posted there can arrive.
                ShadowLooper.idleMainLooper();
            }
            assertTrue( "no callback", this.got != null );
            return this.got;
        }
    }

    /** The filter packs the app loaded at start from filter/defaultFilter.json. */
    @Test
    public void appLoadsTheShippedFilterPacks()
    {
        Application app = RuntimeEnvironment.getApplication();
        FilterManager manager = FilterManager.getInstance( app );
        assertTrue( manager.isLoaded() );
        assertEquals( 5, manager.getFilterPacks().size() );
        assertEquals( 3, manager.getPackIndex( "com.obrara.filter.romance" ) );
        // Filter 31 is the second entry of the vintage pack; its path carries the Gaussian blur
        // step plus the vignette's parameter name and strength.
        FilterData shade = manager.getFilterPack( "com.obrara.filter.vintage" ).filters.get( 1 );
        assertEquals( 31, shade.id );
        assertEquals( "Gaussian blur", shade.path.info.name );
        assertEquals( "vignetting_black_b_s01_ellipse", shade.path.paramName );
        assertEquals( 127, shade.path.paramValue );
        assertEquals( "Beautyskin", manager.getFilterPackInfo( "com.obrara.filter.beautyskin" ).title );
        assertNull( manager.getFilterPack( "none" ) );
        assertEquals( "black_a_s01_round", FilterManager.getFilterNames( app, "vignette.json", "black" ).toArray()[1] );
    }

    /**
     * A blur with a black vignette over it, queued by applyFilter, and a blur run at once by
     * runFilter reach their listeners with the filtered copy; an unknown filter fails.
     */
    @Test
    public void filterRunsReachTheirListenerWithTheResult() throws Exception
    {
        FilterManager manager = FilterManager.getInstance( RuntimeEnvironment.getApplication() );
        manager.initialize();
        Bitmap source = Bitmap.createBitmap( 40, 40, Bitmap.Config.ARGB_8888 );
        source.eraseColor( Color.WHITE );
        // 800 = 20 columns × 40 rows; with stride 20, setPixels fills x 0 to 19 of every row.
        int[] black = new int[800];
        java.util.Arrays.fill( black, Color.BLACK );
        source.setPixels( black, 0, 20, 0, 0, 20, 40 ); // left half

        Result applied = new Result();
        manager.applyFilter( source, 31, applied, "tag" );
        Object[] got = applied.await();
        assertEquals( "Shade", got[1] );
        assertEquals( 31, got[2] );
        assertEquals( "tag", got[3] );
        // the vignette darkens the white corner
        assertTrue( Color.red( ( ( Bitmap )got[0] ).getPixel( 39, 0 ) ) < 200 );
        // The source is still white there, so the filter wrote its result to a separate bitmap.
        assertEquals( Color.WHITE, source.getPixel( 39, 0 ) );

        Result run = new Result();
        View view = new View( RuntimeEnvironment.getApplication() );
        // runFilter takes the view as its tag, and the listener gets back that same object.
        manager.runFilter( source, 2, run, view );
        got = run.await();
        assertEquals( "T01", got[1] );
        assertSame( view, got[3] );
        // the blur greys the white next to the black half
        int edge = Color.red( ( ( Bitmap )got[0] ).getPixel( 20, 20 ) );
        // x 20 is the first white column beside the black half, so a blur mixes it to a value
        // strictly between 0 and 255.
        assertTrue( edge > 0 && edge < 255 );

        Result unknown = new Result();
        // An id in no pack ends in onFilteringFailed: no bitmap, but the id and tag still passed
        // back.
        manager.applyFilter( source, 999, unknown, "x" );
        got = unknown.await();
        assertNull( got[0] );
        assertEquals( 999, got[2] );
    }

    /** Sorting by primary, then secondary, then tertiary order; a missing or malformed catalogue. */
    @Test
    public void filtersSortedAndMissingOrMalformedCatalogues() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        // The downloaded-filters instance is separate from the one loaded at start, so the checks
        // below see only what is loaded here.
        FilterManager manager = FilterManager.getDownloadedInstance( app );
        try
        {
            manager.loadFromAssets( "filter/noSuchFilter.json" );
            fail();
        }
        catch( FileNotFoundException expected )
        {
        }
        try
        {
            // x is a bare word, not a JSON value, so parsing throws.
            manager.loadFilters( "{\"FilterPackList\":[{\"FilterPackId\":\"p\",\"FilterList\":[{\"FilterId\":x}]}]}" );
            fail();
        }
        catch( JsonParseException expected )
        {
        }
        assertFalse( manager.isLoaded() );
        assertTrue( manager.getFilterPacks().isEmpty() );
        // A missing vignette file gives an empty list rather than an exception.
        assertTrue( FilterManager.getFilterNames( app, "noSuchVignette.json", "black" ).isEmpty() );

        // Trace: filter 1 has primary 2 and goes last; of the primary-1 filters, 2 has secondary 5
        // and follows 3 and 4 (secondary 1), and 4's tertiary 3 puts it before 3's tertiary 9,
        // giving 4, 3, 2, 1.
        manager.loadFilters( "{\"FilterPackList\":[{\"FilterPackId\":\"p\",\"FilterList\":[{\"FilterId\":1,\"PrimaryOrder\":2},"
                + "{\"FilterId\":2,\"PrimaryOrder\":1,\"SecondaryOrder\":5},{\"FilterId\":3,\"PrimaryOrder\":1,\"SecondaryOrder\":1,"
                + "\"TertiaryOrder\":9},{\"FilterId\":4,\"PrimaryOrder\":1,\"SecondaryOrder\":1,\"TertiaryOrder\":3}]}]}" );
        String ids = "";
        for( FilterData filter : manager.getFilterPack( "p" ).filters )
        {
            ids += filter.id;
        }
        assertEquals( "4321", ids );
        manager.release();
    }
}
