// Stand-in for the maker's library nescer.table (not served by any registry): only the members brimevel calls.
package nescer.table.mod;

/** Generic entry points of the entity controllers used by the table models. */
public abstract class JpaController {

    public abstract void create(Object object);

    public abstract void edit(Object object);

    public abstract void destroy(Object id);
}
