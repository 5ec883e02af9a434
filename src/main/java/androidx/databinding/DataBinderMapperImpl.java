/*
 * Registers the app package's binding mapper with the merged mapper.
 */
package androidx.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {
  public DataBinderMapperImpl() {
    addMapper(new de.syreren.DataBinderMapperImpl());
  }
}
