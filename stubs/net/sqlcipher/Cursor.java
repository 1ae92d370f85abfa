// Stand-in for SQLCipher's Cursor (its native library cannot load under Robolectric): a plain Android cursor.
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}
