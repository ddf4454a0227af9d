// Stand-in for the maker's library nescer.table (not served by any registry): only the members brimevel calls.
package nescer.table.utl;

import javax.persistence.EntityManagerFactory;

import nescer.table.mod.JpaController;

/** Gives the table models their JPA access. */
public interface DataBaseManager {

    EntityManagerFactory getEntityManagerFactory();

    /** A controller for the entity class, or null when there is none. */
    JpaController getJpaController(Class dClass);

    String getPath();
}
