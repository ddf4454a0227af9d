// Stand-in for the maker's library nescer.table (not served by any registry): only the members brimevel calls.
package nescer.table.mod;

import javax.persistence.Query;
import javax.swing.DefaultComboBoxModel;

/** Combo model holding the results of a query, read at once so the caller may close its EntityManager. */
public class DynamicComboModel extends DefaultComboBoxModel {

    public DynamicComboModel(Query query) {
        super(query.getResultList().toArray());
    }
}
