package appcore.viewmodel.common.ext

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import org.koin.core.context.GlobalContext
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import kotlin.reflect.KClass

/**
 * The owner's view model of [clazz], kept for the owner's lifetime: Koin's definition when one is
 * declared, else a new instance from the no-argument constructor.
 */
fun <T : ViewModel> ViewModelStoreOwner.getViewModel(
    clazz: KClass<T>,
    qualifier: Qualifier?,
    parameters: ParametersDefinition?
): T = ViewModelProvider(this, object : ViewModelProvider.Factory {
    override fun <V : ViewModel> create(modelClass: Class<V>): V = modelClass.cast(
        GlobalContext.getOrNull()?.getOrNull<T>(clazz, qualifier, parameters)
            ?: modelClass.getDeclaredConstructor().newInstance()
    )!!
})[clazz.java]
