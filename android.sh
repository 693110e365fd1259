# Run by Maven before compiling: puts the AARs' classes on the class paths (compile ones into
# target/classes, test ones into target/test-classes), makes R and the resources with Debian's aapt,
# and tells Robolectric where they are.
set -e
a=target/aar s=target/aar/compile/com/android/support
for f in $(find $a -name '*.aar'); do unzip -qo $f -d ${f%/*}; done
for p in compile:classes test:test-classes; do
  mkdir -p target/${p#*:}
  for j in $(find $a/${p%:*} -name classes.jar -o -path '*/libs/*.jar'); do
    unzip -qo $j -x 'META-INF/*' -d target/${p#*:} || [ $? = 11 ]
  done
done
mkdir -p target/generated-sources/r target/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res \
  -S $s/appcompat-v7/28.0.0/res -S $s/coordinatorlayout/28.0.0/res -S $s/support-compat/28.0.0/res \
  --extra-packages android.support.v7.appcompat:android.support.compat:android.support.coordinatorlayout \
  -J target/generated-sources/r -F target/resources.ap_
printf '%s\n' "android_merged_manifest=$PWD/src/main/AndroidManifest.xml" \
  "android_resource_apk=$PWD/target/resources.ap_" android_custom_package=com.rallelio.template \
  > target/test-classes/com/android/tools/test_config.properties
