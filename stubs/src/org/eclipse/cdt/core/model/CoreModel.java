// Stand-in for CDT's C model: the managed C projects of the workspace.
package org.eclipse.cdt.core.model;

import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;

/**
 * Entry to the C model
 */
public class CoreModel {

	private static final CoreModel fInstance = new CoreModel();

	/**
	 * @return the shared instance
	 */
	public static CoreModel getDefault() {
		return fInstance;
	}

	/**
	 * @return the C model of the workspace: its managed projects
	 */
	public ICModel getCModel() {
		// Null for a project without managed build info, unlike CDT's handle-only lookup, which
		// returns a project for any name.
		return name -> {
			IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
			return ManagedBuildManager.getBuildInfo(project) == null ? null : new CProject(project);
		};
	}

	/**
	 * A managed C project
	 */
	private static class CProject implements ICProject {

		private final IProject fProject;

		CProject(IProject project) {
			fProject = project;
		}

		@Override
		public IProject getProject() {
			return fProject;
		}

		@Override
		public IBinaryContainer getBinaryContainer() {
			return new Container();
		}

		@Override
		public IArchiveContainer getArchiveContainer() {
			return new Container();
		}

		/**
		 * The binaries or archives of the project, whose resource is the project itself
		 */
		private class Container implements IBinaryContainer, IArchiveContainer {

			@Override
			public IResource getResource() {
				return fProject;
			}

			@Override
			public ICProject getCProject() {
				return CProject.this;
			}
		}
	}
}
