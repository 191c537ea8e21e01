/*
 * Rebuilds the list of matching declarations and their unit-value statistics for the document that
 * fired the event. It clears the target list (SADS or SADS_EXC, chosen by the REG/RES flag), then
 * checks the document and the date interval. It then sends a copy of the normal data to the middle
 * tier and walks the returned rows. Each row becomes a new list entry whose unit value is
 * converted to the chosen currency when one is set. The rows feed the count, min, max, mean and
 * variance stored under CAL, which are then pushed to the selected page.
 */
package un.asyval.tsc.client.rules;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.client.VisualPage;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.MessageDestination;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;
import so.swing.KOptionPane;

import un.asyval.tsc.DS_Sad;
import un.asyval.tsc.D_Tsc;
import un.asyval.tsc.client.VD_Tsc;
import un.asyval.tsc.client.VP_Sad;
import un.asyval.tsc.client.VP_SadExceededValues;
import un.kernel.core.ArefHTCompatible;
import un.kernel.core.VerifierDelegator;

public class R_FillSADModel extends Rule {
	private D_Tsc doc;
	/**
	 * Supplies the selected form and page that receive the CAL results at the end of apply.
	 */
	private VD_Tsc vd;

	public R_FillSADModel(D_Tsc doc, VD_Tsc vd) {
		this.doc = doc;
		this.vd = vd;
	}

	/**
	 * Works on the document taken from the event source. An early return inside the row loop
	 * leaves the entries added so far and leaves CAL unchanged.
	 */
	protected void apply(KernelEvent kernelEvent) {
		Document doc = (Document) kernelEvent.getSource();
		// A RES value of "1" selects the SADS list; any other value selects SADS_EXC.
		boolean respected = doc.ds("REG").de("RES").getString("1").equals("1");
		DataSet normal = doc.getNormal();

		KNumberedSubDataSet decl_sds = null;

		if (respected)
			decl_sds = (KNumberedSubDataSet) doc.ds("SADS");
		else
			decl_sds = (KNumberedSubDataSet) doc.ds("SADS_EXC");
		// Removes earlier entries, from the last index down to 1, before any check, so a failed
		// run shows no stale declarations.
		for (int i = decl_sds.countDocuments(); i > 0; i--)
			decl_sds.deleteDocument(i);
		// Erreurs de verification :
		if (!doc.documentVerify()) {
			// A failed verification consumes the event, unless it is already consumed, and stops
			// before any query is made.
			if (!kernelEvent.isConsumed())
				kernelEvent.consume();
			return;
		}

		// The query receives a copy of the normal data set rather than the data set itself.
		DataSet source = new DataSet();
		source.copyFrom(doc.ds("normal"));

		// Verification des dates
		if (normal.ds("REG").ds("DAT").de("BEG").getContent() != null
		&& normal.ds("REG").ds("DAT").de("END").getContent() != null) {

			Date begin = (Date) normal.ds("REG").ds("DAT").de("BEG").getContent();
			Date end = (Date) normal.ds("REG").ds("DAT").de("END").getContent();
			Date now = new Date();

			// A begin date after the end date is rejected first; only after that is an end date
			// later than the current time rejected. Both cases mark the date fields with a verify
			// error.
			if (begin != null && end != null) {
				if (begin.after(end)) {
					setError(
							getList(new MessageDestination[] { normal.ds("REG").ds("DAT").de("BEG"),
									normal.ds("REG").ds("DAT").de("END") }),
							lng("Begin date should be before end date"), KernelEventConstants.DATA_VERIFY);
					return;
				}
				else if (end.after(now)) {
					setError(
							normal.ds("REG").ds("DAT").de("END"),
							lng("End date cannot be in the future"), KernelEventConstants.DATA_VERIFY);
					return;
				}
			}
			// These defaults leave values unchanged when no currency code is given: rate 1 and
			// reference unit 1.
			double rate = 1.0;
			int refUnit = 1;
			String curCode = normal.ds("GDS").de("CUR").getString("");

			// Command 2041 returns a data set whose SADS element holds a list of Object arrays,
			// one per row; the arrays are read by index below.
			TransactionEvent te = doc.applyMiddleEvent(2041, source);
			if (te.getException() == null && te.getResult() != null) {
				List sads = (List) te.getResult().de("SADS").getContent();

				// An empty result stops here, which also guarantees that nbr is at least 1 when
				// the mean is divided out below.
				if (sads.isEmpty()) {
					setError(getList(new MessageDestination[] { normal.ds("REG").ds("DAT").de("BEG"),
							normal.ds("REG").ds("DAT").de("END") }),
							lng("No declarations found for the given criteria"), KernelEventConstants.DATA_VERIFY);
					doc.setErrorWindowVisible(true);
					return;
				}
				// Any Err_flg element in the result is shown as the error text on the date fields.
				if (te.getResult().de("Err_flg") != null) { // Error Flag is not
															// null
					setError(
							getList(new MessageDestination[] { normal.ds("REG").ds("DAT").de("BEG"),
									normal.ds("REG").ds("DAT").de("END") }),
							te.getResult().de("Err_flg").getContentString(),
							KernelEventConstants.DATA_VERIFY);
					doc.setErrorWindowVisible(true);
					return;
				}

				int nbr = 0;
				// min starts at the largest double, so the first unit value always replaces it;
				// max starts at 0.
				double min = Double.MAX_VALUE;
				double max = 0;
				double avg = 0;
				double var = 0;
				Object instanceId = null,
						decCod = null,
						cuoCod = null,
						regDat = null,
						regNbr = null,
						regSer = null,
						item = null,
						gdsDsc, gdsDs3 = null;
				String unit = null;
				String unitName = null;
				double unitValue = 0;
				double totValue = 0;
				double totValue2 = 0;
				DS_Sad decl;
				Iterator it = sads.iterator();
				while (it.hasNext()) {
					Object[] sadDoc = (Object[]) it.next();

					instanceId = sadDoc[0];
					decCod = sadDoc[1];
					cuoCod = sadDoc[2];
					regDat = sadDoc[3];
					regNbr = sadDoc[4];
					regSer = sadDoc[5];
					item = sadDoc[6];
					gdsDsc = sadDoc[7];
					gdsDs3 = sadDoc[8];
					double grsWgt = (double) sadDoc[9];
					// Indexes 9 and 10 must hold Double values, or the casts fail.
					double staVal = (double) sadDoc[10];

					if (!curCode.equals("")) { // verification avec le code de
												// la devise
						Date wde = (Date) regDat;
						// The rate and the reference unit are looked up for each row by that row's
						// REG date. For example, staVal 500 with refUnit 100 and rate 2 becomes
						// 500*100/2 = 25000.
						rate = getExchangeRate(doc, curCode, wde);
						refUnit = getExchangeUnit(doc, curCode, wde);
						// A lookup result of -1 means no table entry exists for that date. A
						// warning dialog is shown and the run stops.
						if ((rate == -1.0) || (refUnit == -1)) {
							// Echange rate for date not found
							KOptionPane.showConfirmDialog(DesktopMain.sharedInstance(),
									lng("Currency exchange rate not found"), lng("Warning"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
							return;
						}
						else {
							// conversion avec le taux et l'unite de reference
							staVal = staVal * refUnit / rate;
						}
					}

					String staCod = (String) sadDoc[11];
					String staNam = (String) sadDoc[12];
					double staQty = (double) sadDoc[13];

					// Asking for index count+1 yields a fresh entry at the end of the list, which
					// is then filled from the row fields.
					decl = (DS_Sad) decl_sds.at(decl_sds.countDocuments() + 1);
					decl.de("DID").tryToSetContent(instanceId);
					decl.ds("IDE").ds("CUO").de("COD").tryToSetContent(cuoCod);
					decl.ds("IDE").ds("DEC").de("COD").tryToSetContent(decCod);
					decl.ds("IDE").ds("REG").de("SER").tryToSetContent(regSer);
					decl.ds("IDE").ds("REG").de("NBR").tryToSetContent(regNbr);
					decl.ds("IDE").ds("REG").de("DAT").tryToSetContent(regDat);
					decl.ds("IDE").ds("REG").de("ITM").tryToSetContent(item);
					decl.ds("GDS").de("DSC").tryToSetContent(gdsDsc);
					decl.ds("GDS").de("DS3").tryToSetContent(gdsDs3);
					// With no code at index 11, the unit is Kg and the value is divided by grsWgt.
					// Otherwise it is divided by the quantity at index 13, under the code and name
					// from indexes 11 and 12.
					if (staCod == null) {
						// Kg
						unit = "Kg";
						unitName = lng("Kilograms");
						unitValue = staVal / grsWgt;

					}
					else {
						// NSTD
						unit = staCod;
						unitName = staNam;
						unitValue = staVal / staQty;
					}
					decl.ds("UNI").de("MNT").tryToSetContent(unitValue);
					min = (min > unitValue) ? unitValue : min;
					max = (max < unitValue) ? unitValue : max;
					totValue += unitValue;
					// The sums of the values and of their squares feed the mean and the variance
					// after the loop.
					totValue2 += Math.pow(unitValue, 2);

					nbr++;
				}
				avg = totValue / nbr;
				// Variance is the mean of the squares minus the squared mean: unit values 2 and 4
				// give avg 3 and var 20/2 - 9 = 1.
				var = (totValue2 / nbr) - Math.pow(avg, 2);

				doc.ds("CAL").de("NBR").tryToSetContent(nbr);
				doc.ds("CAL").de("MIN").tryToSetContent(min);
				doc.ds("CAL").de("MAX").tryToSetContent(max);
				doc.ds("CAL").de("AVR").tryToSetContent(avg);
				doc.ds("CAL").de("VAR").tryToSetContent(var);
				// The unit name stored is the one from the last row processed.
				doc.ds("CAL").de("UNI").tryToSetContent(unitName);

			}
			else {
				// ERROR
				KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
						lng("Error (Rule " + getClass().getName()) + ")"
								+ lng("Please contact your system administrator"),
						lng("ERROR"),
						JOptionPane.ERROR_MESSAGE);
			}

			// mise a jour de la page avec les nouveaux resultats
			VisualPage vp = vd.getSelectedForm().getSelectedPage();
			// This step also runs after the middle-tier error dialog, and a missing CAL value
			// reads as 0.0. Only VP_Sad and VP_SadExceededValues pages receive the value panel.
			if (vp instanceof VP_Sad) {
				((VP_Sad) vp).addValuePanel(doc.ds("CAL").de("MIN").getDouble(0.0),
						doc.ds("CAL").de("MAX").getDouble(0.0),
						doc.ds("CAL").de("AVR").getDouble(0.0));
			} else if (vp instanceof VP_SadExceededValues) {
				((VP_SadExceededValues) vp).addValuePanel(doc.ds("CAL").de("MIN").getDouble(0.0),
						doc.ds("CAL").de("MAX").getDouble(0.0),
						doc.ds("CAL").de("AVR").getDouble(0.0));
			}
		}
		else {
				// Dates de debut et de fin non toutes selectionnees
				setError(getList(new MessageDestination[] { normal.ds("REG").ds("DAT").de("BEG"),
				normal.ds("REG").ds("DAT").de("END") }), lng("Please select date interval"),
				KernelEventConstants.DATA_VERIFY);
				// Reached when either date is empty; the error window is opened on the date
				// fields.
				doc.setErrorWindowVisible(true);
		}
	}	// appliquer le taux de change pour ce courant

	/**
	 * Returns the RAT_EXC column of UN_RAT_TAB for the currency at the given date, or -1.0 when
	 * the lookup finds nothing.
	 */
	private double getExchangeRate(Document doc, String cur_cod, Date wde) {
		String ratTab = "UN_RAT_TAB";

		double rate = 1.0;

		// On utilise le Verifier
		ArefHTCompatible verifier = VerifierDelegator.getVerifier(doc);

		// Only the first value from the iterator is used.
		Iterator it = verifier.find(ratTab, wde, "RAT_EXC", "CUR_COD", cur_cod); // "it" doit contenir l'enregistrement (1)
		if (it.hasNext()) {
			rate = ((Number) it.next()).doubleValue();
		}
		else
			rate = -1.0;

		// The iterator is handed back to the verifier once it has been read.
		if (it != null)
			verifier.closeIterator(it);
		return rate;
	}

	/**
	 * Does the same lookup on the CUR_REF column, read as an int, and returns -1 when nothing is
	 * found.
	 */
	private int getExchangeUnit(Document doc, String cur_cod, Date wde) {
		String ratTab = "UN_RAT_TAB";
		int refUnit = 1;

		// On utilise le Verifier
		ArefHTCompatible verifier = VerifierDelegator.getVerifier(doc);

		Iterator it = verifier.find(ratTab, wde, "CUR_REF", "CUR_COD", cur_cod);
		// "it" doit contenir l'enregistrement (1)
		if (it.hasNext()) {
			refUnit = ((Number) it.next()).intValue();
		}
		else
			refUnit = -1;

		if (it != null)
			verifier.closeIterator(it);
		return refUnit;
	}

	/**
	 * Resolves a message key in the un.asyval bundle through IntlObj.
	 */
	private static String lng(String property) {
		return IntlObj.createMessage("un.asyval", property);
	}
}
