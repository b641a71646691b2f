// Stand-in for jsqlite (SpatiaLite's Java binding) Stmt, on a sqlite-jdbc PreparedStatement; not the real library.
package jsqlite;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class Stmt {
    private final PreparedStatement ps;
    private ResultSet rs;

    Stmt(PreparedStatement ps) { this.ps = ps; }

    public void clear_bindings() throws Exception {
        // This also drops the results, so step reruns the query; SQLite's clear_bindings leaves
        // the statement's state unchanged.
        Exception.wrap(() -> { ps.clearParameters(); rs = null; return null; });
    }

    public void bind(int pos, String value) throws Exception {
        Exception.wrap(() -> { ps.setString(pos, value); return null; });
    }

    public void bind(int pos, double value) throws Exception {
        Exception.wrap(() -> { ps.setDouble(pos, value); return null; });
    }

    public boolean step() throws Exception {
        return Exception.wrap(() -> (rs != null ? rs : (rs = ps.executeQuery())).next());
    }

    public String column_string(int col) throws Exception {
        return Exception.wrap(() -> rs.getString(col + 1));
    }

    public void close() throws Exception {
        Exception.wrap(() -> { ps.close(); return null; });
    }
}
