package un.asyval.tscsearch.client.rules;

import so.i18n.IntlObj;
import so.kernel.core.DataField;
import so.kernel.core.Document;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.adtcommons.client.swing.KTable;
import un.asyval.tscsearch.client.VP_TscSearch;

/**
 * Reads the first selected row of the TSC table.
 *
 */
public class R_ImportTsc extends Rule {

    private VP_TscSearch vp;

    /**
     * constructor.
     *
     * @param visualPage visual page
     */
    public R_ImportTsc(VP_TscSearch visualPage) {
        this.vp = visualPage;
    }

    protected void apply(KernelEvent kernelevent) {
        KTable table = vp.getTscTable();

        int nbTotal = table.getRowCount();

        // Get the Document.
        Document doc = (Document) kernelevent.getSource();

        for (int i = 0; i < nbTotal; i++) {
            // test if row is selected
            if (table.isRowSelected(i)) {

                String cuoCod = (String) table.getValueAt(i, 0);
                String regSer = (String) table.getValueAt(i, 3);
                String regNbr = (String) table
                        .getValueAt(i, 4);

                // leave at first selected row
                break;
            }
        }

        // consume event
        kernelevent.consume();
    }

    /**
     * Return if the DataField is empty (null or "").
     *
     * @param de des parametres
     * @return true if empty
     */
    private boolean isEmpty(DataField de) {
        if (de == null) {
            return true;
        }

        if (de.getContent() == null) {
            return true;
        }

        if ("".equals(de.getString(""))) {
            return true;
        }

        return false;
    }

    /**
     * Translation.
     *
     * @param property des parametres
     * @return String
     */
    private static String lng(String property) {
        return IntlObj.createMessage("un.asyval", property);
    }
}
