/*
 * Tests the zip helpers, the one-time native library load and the values handed back through
 * JniUnitTests.
 */
package com.telrobex.app;

import static org.junit.Assert.*;

import com.telrobex.JniApp;
import com.telrobex.ShadowJniApp;
import com.telrobex.UnzipUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.*;
import java.nio.file.Files;
import java.util.zip.*;

public class LibraryTest extends GameTest {
  private static String read(File dir, String name) throws IOException {
    return new String(Files.readAllBytes(new File(dir, name).toPath()));
  }

  @Test
  public void unzipWritesEntriesAndRefusesOnesOutsideTheTarget() throws Exception {
    File dir = Files.createTempDirectory("zip").toFile();
    String zip = dir + "/a.zip";
    try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
      // Entries are written in this order, so a and d/b are extracted before ../evil makes unzip
      // throw, and nothing lands outside out.
      for (String name : new String[] {"a", "d/", "d/b", "../evil"}) {
        z.putNextEntry(new ZipEntry(name));
        z.write(name.getBytes());
      }
    }
    assertThrows(IOException.class, () -> UnzipUtil.unzip(zip, dir + "/out"));
    assertEquals("a", read(dir, "out/a"));
    assertEquals("d/b", read(dir, "out/d/b"));
    assertFalse(new File(dir, "evil").exists());
    // extractFile writes only the named entry, placed directly in the target directory under its
    // last path part, b.
    UnzipUtil.extractFile(zip, "d/b", dir.getPath());
    assertEquals("d/b", read(dir, "b"));
  }

  @Test
  public void initNativeLibLoadsOnceAndReadsTacoShip() {
    // Both statics persist between tests, so the load flag is cleared first and TACO_SHIP is reset
    // afterwards. Two inits must query tacoShip once.
    JniApp.nativeLibLoaded = false;
    ShadowJniApp.answers.put("tacoShip", true);
    JniApp.initNativeLib(RuntimeEnvironment.getApplication());
    JniApp.initNativeLib(RuntimeEnvironment.getApplication());
    assertTrue(JniApp.TACO_SHIP);
    JniApp.TACO_SHIP = false;
    assertEquals(1, calls("tacoShip").size());
  }

  @Test
  public void jniUnitTestsHandValuesBack() {
    JniUnitTests t = new JniUnitTests();
    // Each method returns its argument, except appendJava, which appends Java; concat, which joins
    // two strings; and void_nullParam, which is true only for null.
    assertEquals("aJava ab s true 7 c 1.5 2.5 8 9 -3 true false", t.String_String_appendJava("a") + " "
        + t.String_StringString_concat("a", "b") + " " + t.String_String("s") + " " + t.bool_bool(true) + " "
        + t.byte_byte((byte) 7) + " " + t.char_char('c') + " " + t.double_double(1.5) + " " + t.float_float(2.5f) + " "
        + t.int_int(8) + " " + t.long_long(9) + " " + t.short_short((short) -3) + " " + t.void_nullParam(null) + " "
        + t.void_nullParam(""));
  }
}
