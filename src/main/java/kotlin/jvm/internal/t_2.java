/*
 * Exposes static entry points that return Kotlin reflection objects (KFunction, KProperty
 * variants, KClass, KType and type parameters) for references, lambdas, classes and projections.
 * Each one forwards to a single shared factory instance. The static initializer tries to load
 * kotlin.reflect.jvm.internal.ReflectionFactoryImpl by name and create it. If that class is
 * missing, cannot be created or accessed, or is not a b_2, a plain b_2 is used instead. Methods
 * that build types from a Class first turn it into a KClass through Yzlk(Class) and pack their
 * projections into a list before passing them on.
 */
package kotlin.jvm.internal;

import java.util.Arrays;
import java.util.Collections;

import kotlin.SinceKotlin;
import kotlin.reflect.KClass;
import kotlin.reflect.KClassifier;
import kotlin.reflect.KDeclarationContainer;
import kotlin.reflect.KFunction;
import kotlin.reflect.KMutableProperty0;
import kotlin.reflect.KMutableProperty1;
import kotlin.reflect.KMutableProperty2;
import kotlin.reflect.KProperty0;
import kotlin.reflect.KProperty1;
import kotlin.reflect.KProperty2;
import kotlin.reflect.KType;
import kotlin.reflect.KTypeParameter;
import kotlin.reflect.KTypeProjection;
import kotlin.reflect.KVariance;

public class t_2 {
    /**
     * Chosen once at class load and shared by every method below.
     */
    private static final b_2 DbEt;
    private static final KClass[] Yzlk;

    static {
        b_2 b_ = null;
        try {
            b_ = (b_2) Class.forName("kotlin.reflect.jvm.internal.ReflectionFactoryImpl").newInstance();
        } catch (ClassCastException | ClassNotFoundException | InstantiationException | IllegalAccessException e) {}
        DbEt = b_ == null ? new b_2() : b_;
        Yzlk = new KClass[0];
    }

    public static KFunction DbEt(FunctionReference reference) {
        return DbEt.DbEt(reference);
    }

    @SinceKotlin(version = "1.3")
    public static String FYvV(FYvV v) {
        return DbEt.Ws(v);
    }

    @SinceKotlin(version = "1.4")
    public static KType J(Class c) {
        // Makes the same call as n(Class), except that the final flag is true rather than false.
        return DbEt.PLyDK(Yzlk(c), Collections.emptyList(), true);
    }

    @SinceKotlin(version = "1.4")
    public static KType K(Class c, KTypeProjection projection) {
        return DbEt.PLyDK(Yzlk(c), Collections.singletonList(projection), false);
    }

    @SinceKotlin(version = "1.4")
    public static void PLyDK(KTypeParameter parameter, KType type) {
        DbEt.Wj(parameter, Collections.singletonList(type));
    }

    @SinceKotlin(version = "1.4")
    public static KType RcmL(Class c, KTypeProjection... projections) {
        // K, XCATt and RcmL differ only in how many projections they wrap: one, two, or any number
        // converted through kotlin.collections.PLyDK_2.qT.
        return DbEt.PLyDK(Yzlk(c), kotlin.collections.PLyDK_2.qT(projections), false);
    }

    public static KProperty0 RvMs(PropertyReference0 reference) {
        return DbEt.J(reference);
    }

    @SinceKotlin(version = "1.6")
    public static KType UDDx(KType type) {
        return DbEt.UDDx(type);
    }

    @SinceKotlin(version = "1.1")
    public static String Wj(Lambda lambda) {
        return DbEt.FYvV(lambda);
    }

    public static KProperty2 Ws(PropertyReference2 reference) {
        return DbEt.lQGY(reference);
    }

    @SinceKotlin(version = "1.4")
    public static KType XCATt(Class c, KTypeProjection projection, KTypeProjection projection1) {
        return DbEt.PLyDK(Yzlk(c), Arrays.asList(new KTypeProjection[]{projection, projection1}), false);
    }

    @SinceKotlin(version = "1.4")
    public static KDeclarationContainer Y(Class c) {
        return DbEt.Y(c, "");
    }

    public static KClass Yzlk(Class c) {
        return DbEt.Yzlk(c);
    }

    @SinceKotlin(version = "1.4")
    public static KTypeParameter b(Object o, String s, KVariance variance, boolean z) {
        return DbEt.n(o, s, variance, z);
    }

    public static KMutableProperty2 dh(MutablePropertyReference2 reference) {
        return DbEt.dh(reference);
    }

    public static KProperty1 lQGY(PropertyReference1 reference) {
        return DbEt.RvMs(reference);
    }

    @SinceKotlin(version = "1.4")
    public static KType n(Class c) {
        return DbEt.PLyDK(Yzlk(c), Collections.emptyList(), false);
    }

    public static KMutableProperty1 pkZ(MutablePropertyReference1 reference) {
        return DbEt.pkZ(reference);
    }

    @SinceKotlin(version = "1.4")
    public static KType t(KClassifier classifier) {
        // Unlike the Class overloads, takes a classifier directly and skips the Yzlk conversion.
        return DbEt.PLyDK(classifier, Collections.emptyList(), false);
    }

    public static KMutableProperty0 x(MutablePropertyReference0 reference) {
        return DbEt.x(reference);
    }
}
