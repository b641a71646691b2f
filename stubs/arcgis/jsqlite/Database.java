// Stand-in for jsqlite (SpatiaLite's Java binding) Database: hands on to sqlite-jdbc with Debian's
// mod_spatialite loaded; not the real library.
package jsqlite;

import org.sqlite.SQLiteConfig;

import java.sql.Connection;
import java.sql.Statement;

public class Database {
    private Connection conn;

    /** mode: jsqlite's open flags (1 read-only, 2 read-write, 4 create). */
    public void open(String path, int mode) throws Exception {
        conn = Exception.wrap(() -> {
            SQLiteConfig config = new SQLiteConfig();
            config.enableLoadExtension(true);
            config.setReadOnly((mode & 2) == 0);
            Connection c = config.createConnection("jdbc:sqlite:" + path);
            try (Statement s = c.createStatement()) {
                s.execute("SELECT load_extension('mod_spatialite')");
            }
            return c;
        });
    }

    public Stmt prepare(String sql) throws Exception {
        return new Stmt(Exception.wrap(() -> conn.prepareStatement(sql)));
    }
}
