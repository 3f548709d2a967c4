package androidx.databinding;

/**
 * The app's root data-binding mapper, as the build generates it: DataBindingUtil asks it, and it
 * hands on to the composer's module mapper and, through it, to every module's mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    /**
     * Package-private, so only classes in androidx.databinding can create the root mapper.
     */
    DataBinderMapperImpl() {
        addMapper(new com.ixrito.composer.DataBinderMapperImpl());
    }
}
