/*
 * Each method's name gives its return type, its parameter types and its action. Every method
 * returns its argument unchanged, joins strings, reports whether a string is null, or does
 * nothing, so each result is fixed and easy to check.
 */
package com.telrobex.app;

public class JniUnitTests {

    // String
    public String String_String_appendJava(String val)
    {
        // Java string concatenation turns a null val into "nullJava".
        return val + "Java";
    }

    public String String_StringString_concat(String lhs, String rhs)
    {
        return lhs + rhs;
    }

    public String String_String(String val)
    {
        return val;
    }

    // Primitives
    public boolean bool_bool(boolean val)
    {
        return val;
    }

    public byte byte_byte(byte val) {
        return val;
    }

    public char char_char(char val) {
        return val;
    }

    public double double_double(double val) {
        return val;
    }

    public float float_float(float val) {
        return val;
    }

    public int int_int(int val) {
        return val;
    }

    public long long_long(long val) {
        return val;
    }

    public short short_short(short val) {
        return val;
    }

    // Other
    public boolean void_nullParam(String nullStr)
    {
        // Returns true only for a null argument.
        return (nullStr == null);
    }

    public void void_void()
    {
    }

}
