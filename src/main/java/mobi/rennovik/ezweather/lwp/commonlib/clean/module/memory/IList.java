package mobi.rennovik.ezweather.lwp.commonlib.clean.module.memory;

import java.util.List;

/**
 * A list of package names the memory module checks before clearing.
 */
public interface IList {

    boolean addItem(String addItem);

    boolean removeItem(String removeItem);

    boolean existItem(String existItem);

    List<String> getAllItems();
}
