// Stand-in for jsqlite (SpatiaLite's Java binding) Exception; not the real library.
package jsqlite;

public class Exception extends java.lang.Exception {
    public Exception(String message) { super(message); }

    interface Sql<T> { T run() throws java.sql.SQLException; }

    static <T> T wrap(Sql<T> sql) throws Exception {
        try {
            return sql.run();
        } catch (java.sql.SQLException e) {
            throw new Exception(e.getMessage());
        }
    }
}
