/*
 * Sends each row class through an Intent that is written to a Parcel and read back under
 * Robolectric. Before that, every public field that is neither static nor final gets a distinct
 * value. Afterwards, each field whose string form changed is recorded, and the test expects
 * exactly one such field: TblSale.isExisted.
 */
package co.briberix.jego3s.tbl;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rows that pickers and line editors hand back in Intents ("tblcust", "tblprod", "tblsale", "tblordd",
 * "tblesti", "tblrecv"): on a device the extras are flattened, so the caller reads what the Parcel carried.
 */
@RunWith(RobolectricTestRunner.class)
public class TblParcelTest {

    @Test
    public void everyFieldAPickerSetsReachesTheCaller() throws Exception {
        List<String> lost = new ArrayList<>();
        for (Class<?> c : new Class<?>[] { TblCust.class, TblProd.class, TblSale.class, TblOrdD.class, TblEstimateProd.class, TblRecv.class }) {
            Object row = c.getConstructor().newInstance();
            List<Field> fields = new ArrayList<>();
            for (Field f : c.getFields())
                if ((f.getModifiers() & (Modifier.STATIC | Modifier.FINAL)) == 0) fields.add(f);
            for (int i = 0; i < fields.size(); i++) {
                Field f = fields.get(i);
                Class<?> t = f.getType();
                // Each value depends on the field's index, so swapped fields would show up. For
                // example, at index 2 an int gets 3, a double 2.25 and a String its name plus "2".
                // Other types get null.
                f.set(row, t == String.class ? f.getName() + i : t == int.class ? (Object) (i + 1)
                        : t == double.class ? (Object) (i + 0.25) : t == boolean.class ? (Object) true : null);
            }
            Intent it = new Intent().putExtra("row", (Parcelable) row);
            Parcel p = Parcel.obtain();
            it.writeToParcel(p, 0);
            // This rewinds the Parcel so createFromParcel reads from the first byte writeToParcel
            // wrote.
            p.setDataPosition(0);
            Intent back = Intent.CREATOR.createFromParcel(p);
            p.recycle();
            // This lets getParcelableExtra find the row class when it unmarshals the extras.
            back.setExtrasClassLoader(c.getClassLoader());
            Object got = back.getParcelableExtra("row");
            // Comparing through String.valueOf handles null and boxed values without a separate
            // null check.
            for (Field f : fields)
                if (!String.valueOf(f.get(row)).equals(String.valueOf(f.get(got)))) lost.add(c.getSimpleName() + "." + f.getName());
        }
        // isExisted: SaleEditAct's own mark
        assertEquals("[TblSale.isExisted]", lost.toString());
    }
}
