# Run by Maven: puts the AARs' classes on the class paths (androidx ones are the tests'), makes R
# and the resources with aapt, and tells Robolectric where they are.
set -e
s=target/aar/com/android/support
for f in $(find target/aar -name '*.aar'); do unzip -qo $f -d ${f%/*}; done
for j in $(find target/aar -name classes.jar -o -path '*/libs/*.jar'); do
  case $j in target/aar/androidx/*) d=target/test-classes ;; *) d=target/classes ;; esac
  unzip -qo $j -x 'META-INF/*' -d $d || [ $? = 11 ]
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
