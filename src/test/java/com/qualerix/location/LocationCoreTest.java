/*
 * Checks the DataPackage wire format both ways and LocationHelper's geometry. received() builds a
 * package with the same constructor the library sends with, then cuts off the 8-byte type and
 * length head, so the body reads like a server reply for the parse methods. The first test decodes
 * a locate request field by field and parses locate and building replies. The second checks
 * distance, bearing, the foot of a perpendicular and the conversion from location units to map
 * coordinates.
 */
package com.qualerix.location;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.wifi.ScanResult;

import com.esri.core.geometry.Point;
import com.qualerix.location.core.BuildingInfo;
import com.qualerix.location.core.DataPackage;
import com.qualerix.location.core.MyLocation;
import com.qualerix.location.core.RadioInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The location server's packages, as the library builds and parses them, and LocationHelper's maths. */
@RunWith(RobolectricTestRunner.class)
public class LocationCoreTest {

    /** What the server sends back: the package body without its 8-byte head. */
    private static DataPackage received(int type, byte[]... items) {
        // The constructor is given the body length that lengthOf computes; Data then holds the
        // type at offset 0, the length at 4 and the body from 8.
        DataPackage sent = new DataPackage(type, Arrays.asList(items), lengthOf(items));
        DataPackage back = new DataPackage();
        back.Type = DataPackage.bytes2int(sent.Data, 0);
        back.Length = DataPackage.bytes2int(sent.Data, 4);
        back.Data = Arrays.copyOfRange(sent.Data, 8, sent.Data.length);
        return back;
    }

    private static int lengthOf(byte[]... items) {
        int n = 0;
        // Each item costs 4 bytes more than its contents, as in the request where the length 3
        // comes before "swd". For example, "F2" and two ints give (4+2)+(4+4)+(4+4) = 22.
        for (byte[] item : items) n += 4 + item.length;
        return n;
    }

    @Test
    public void locateRequestCarriesBuildingAndScanAndReplyParses() throws Exception {
        ScanResult ap = new ScanResult();
        ap.BSSID = "00:11:22:33:44:55";
        ap.SSID = "hall";
        ap.level = -48;
        RadioInfo radio = new RadioInfo();
        // One access point in the scan, so the request's count of access points is 1.
        radio.AccessPoints.add(ap);

        DataPackage request = DataPackage.getMyLocDataPackage(radio, "swd");
        assertEquals(DataPackage.Locate, DataPackage.bytes2int(request.Data, 0));
        assertEquals(request.Data.length - 8, DataPackage.bytes2int(request.Data, 4));
        // The building name is a 4-byte length, 3, at offset 8, then its 3 GBK bytes at 12, so the
        // next field starts at 15.
        assertEquals(3, DataPackage.bytes2int(request.Data, 8));
        assertEquals("swd", new String(request.Data, 12, 3, "GBK"));
        // building, cell id, lac, signal, then the number of access points
        assertEquals(1, DataPackage.bytes2int(request.Data, 15 + 3 * 8 + 4));

        // A reply body of floor, x, y in that order; parseMyLoc returns x and y as floats.
        MyLocation loc = received(DataPackage.Locate, "F2".getBytes("GBK"),
                DataPackage.int2bytes(120000), DataPackage.int2bytes(80000)).parseMyLoc();
        assertEquals("F2", loc.Floor);
        assertEquals(120000f, loc.getX(), 0f);
        assertEquals(80000f, loc.getY(), 0f);
        assertEquals(0f, new MyLocation().getX(), 0f); // no position yet

        BuildingInfo building = received(DataPackage.BuildInfor, DataPackage.int2bytes(1),
                "swd".getBytes("GBK")).parseBuildInfor();
        assertEquals(1, building.Status);
        assertEquals("swd", building.BuildingName);
        // a reply of the other kind is not read as this one
        assertNull(received(DataPackage.BuildInfor, DataPackage.int2bytes(1)).parseMyLoc());
        // int2bytes is big-endian two's complement: -100 is 0xFFFFFF9C, so it becomes three 0xFF
        // bytes (-1) and 0x9C (-100).
        assertArrayEquals(new byte[]{-1, -1, -1, -100}, DataPackage.int2bytes(-100));
    }

    @Test
    public void helperMaths() {
        Point o = new Point(0, 0);
        // A 3-4-5 triangle; a null point gives -1 rather than a distance.
        assertEquals(5.0, LocationHelper.getDistance(o, new Point(3, 4)), 1e-9);
        assertEquals(-1.0, LocationHelper.getDistance(null, o), 0);
        // screen-like axes: y grows downwards, 0 degrees points up
        assertEquals(0.0, LocationHelper.calDirection(o, new Point(0, -1)), 1e-9);
        // Bearings turn clockwise from up with y growing downwards: (1, 1) is right and down, so
        // 135, and (-1, -1) is left and up, so 315. Equal points give -1.
        assertEquals(90.0, LocationHelper.calDirection(o, new Point(1, 0)), 1e-9);
        assertEquals(135.0, LocationHelper.calDirection(o, new Point(1, 1)), 1e-9);
        assertEquals(315.0, LocationHelper.calDirection(o, new Point(-1, -1)), 1e-9);
        assertEquals(-1.0, LocationHelper.calDirection(o, new Point(0, 0)), 0);
        // Foot of the perpendicular from (2, 0) onto the line through (0, 0) and (2, 2): t = (2*2
        // + 0*2) / 8 = 0.5, giving (1, 1).
        Point foot = LocationHelper.calProjectivePoint(o, new Point(2, 2), new Point(2, 0));
        assertEquals(1.0, foot.getX(), 1e-9);
        assertEquals(1.0, foot.getY(), 1e-9);
        foot = LocationHelper.calProjectivePoint(o, new Point(4, 0), new Point(1, 3)); // horizontal line
        assertEquals(1.0, foot.getX(), 1e-9);
        assertEquals(0.0, foot.getY(), 1e-9);
        foot = LocationHelper.calProjectivePoint(o, new Point(0, 4), new Point(3, 1)); // vertical line
        assertEquals(0.0, foot.getX(), 1e-9);
        assertEquals(1.0, foot.getY(), 1e-9);
        // Location units are divided by 10000 and added to the origin: 20000 → 2 → 11587002, and
        // 10000 → 1 → 3583301.
        Point xy = LocationHelper.calculateXY(20000f, 10000f);
        assertEquals(11587002.0, xy.getX(), 1e-6);
        assertEquals(3583301.0, xy.getY(), 1e-6);
    }
}
