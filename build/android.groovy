// Puts every AAR's classes on the class path and makes R and the resources apk with Debian's aapt.
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import org.apache.maven.model.Resource
import java.util.zip.ZipFile

def target = new File(project.build.directory)
def aars = new File(target, 'aars')
def resDirs = [new File(project.basedir, 'src/main/res')]
def packages = ['com.zalrivio.gisq.upload']

def unzip = { File zip, File dest ->
    new ZipFile(zip).withCloseable { z ->
        z.entries().each { e ->
            def out = new File(dest, e.name)
            if (e.directory) { out.mkdirs(); return }
            out.parentFile.mkdirs()
            out.withOutputStream { os -> os << z.getInputStream(e) }
        }
    }
}

project.artifacts.findAll { it.type == 'aar' }.each { artifact ->
    def dir = new File(aars, "${artifact.groupId}-${artifact.artifactId}-${artifact.version}")
    if (!new File(dir, '.done').exists()) {
        dir.deleteDir(); dir.mkdirs()
        unzip(artifact.file, dir)
        new File(dir, 'res/values').listFiles()?.findAll { it.name.endsWith('.xml') }?.each { f ->
            def text = f.getText('UTF-8')
            def fixed = text.replaceAll(/<id name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
            if (fixed != text) f.setText(fixed, 'UTF-8')
        }
        def classes = new File(dir, 'classes.jar')
        if (!classes.exists()) new java.util.zip.ZipOutputStream(new FileOutputStream(classes)).close()
        new File(dir, '.done').text = 'ok'
    }
    def res = new File(dir, 'res')
    if (res.isDirectory() && res.list().length > 0) resDirs << res
    def rtxt = new File(dir, 'R.txt')
    if (rtxt.exists() && rtxt.length() > 0) {
        def pkg = (new File(dir, 'AndroidManifest.xml').text =~ /package="([^"]+)"/)[0][1]
        if (!packages.contains(pkg)) packages << pkg
    }
    artifact.file = new File(dir, 'classes.jar')
    def handler = new DefaultArtifactHandler('jar')
    handler.addedToClasspath = true
    handler.language = 'java'
    artifact.artifactHandler = handler
}

def rDir = new File(target, 'generated-sources/r')
def apkDir = new File(target, 'robolectric')
rDir.mkdirs(); apkDir.mkdirs()
def apk = new File(apkDir, 'resources.ap_')
def manifest = new File(project.basedir, 'src/main/AndroidManifest.xml')
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', manifest.path, '-I', project.properties['android.jar'],
           '-J', rDir.path, '-F', apk.path]
resDirs.each { cmd += ['-S', it.path] }
cmd += ['--extra-packages', packages.join(':')]
def proc = cmd.execute()
def err = new StringBuilder()
proc.consumeProcessErrorStream(err)
proc.inputStream.text
if (proc.waitFor() != 0) throw new IllegalStateException('aapt failed:\n' + err)
project.addCompileSourceRoot(rDir.path)

def config = new File(target, 'generated-test-resources/robolectric')
def props = new File(config, 'com/android/tools/test_config.properties')
props.parentFile.mkdirs()
props.text = "android_resource_apk=${apk.path}\nandroid_merged_manifest=${manifest.path}\nandroid_custom_package=com.teldeza.carcollect\n"
project.addTestResource(new Resource(directory: config.path))
